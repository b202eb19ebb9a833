/*
 * Declares the contract for reading and writing the user's sound, music, haptic, color and symbol
 * settings, each as a setter paired with a getter.
 */
package dev.rennolor.core.preferences

interface PreferencesRepository {
    fun setSoundStatus(status: Boolean)

    fun isSoundEnabled(): Boolean

    fun setMusicStatus(status: Boolean)

    fun isMusicEnabled(): Boolean

    fun setUserColor(color: Int)

    fun getUserColor(defaultColor: Int): Int

    fun setUserSymbol(drawable: Int)

    fun getUserSymbol(): Int

    fun isHapticFeedbackEnabled(): Boolean

    fun setHapticFeedback(status: Boolean)
}
