/*
 * Implements the settings contract by storing each value under a fixed key in the injected
 * PersistenceManager, so each getter reads what its matching setter last wrote. Sound, music and
 * haptic settings read as enabled until something is stored.
 */
package dev.rennolor.core.preferences

import dev.rennolor.core.persistence.PersistenceManager

class PreferencesRepositoryImpl(
    private val persistenceManager: PersistenceManager,
) : PreferencesRepository {
    /**
     * These are the storage keys for each setting. Changing a key leaves previously saved values
     * unreachable, and the getter then returns its default.
     */
    companion object {
        const val SOUND_ENABLED = "sound_enabled_new"
        const val MUSIC_ENABLED = "music_enabled_new"
        const val USER_COLOR = "user_color_new"
        const val USER_SYMBOL = "user_symbol_new"
        const val HAPTIC_FEEDBACK_ENABLED = "haptic_feedback_enabled_new"
    }

    override fun setSoundStatus(status: Boolean) {
        persistenceManager.putBoolean(SOUND_ENABLED, status)
    }

    override fun isSoundEnabled(): Boolean {
        return persistenceManager.getBoolean(SOUND_ENABLED, true)
    }

    override fun setMusicStatus(status: Boolean) {
        persistenceManager.putBoolean(MUSIC_ENABLED, status)
    }

    override fun isMusicEnabled(): Boolean {
        return persistenceManager.getBoolean(MUSIC_ENABLED, true)
    }

    override fun setUserColor(color: Int) {
        persistenceManager.putInt(USER_COLOR, color)
    }

    /**
     * A stored 0 counts as unset: the key is removed and defaultColor is returned. Example: stored
     * 0 with default 5 returns 5 and clears the key, while stored 7 returns 7.
     */
    override fun getUserColor(defaultColor: Int): Int {
        return persistenceManager.getInt(USER_COLOR, defaultColor).also {
            // Force Color Reset
            if (it == 0) {
                persistenceManager.removeKey(USER_COLOR)
            }
        }.takeIf { it != 0 } ?: defaultColor
    }

    override fun setUserSymbol(drawable: Int) {
        persistenceManager.putInt(USER_SYMBOL, drawable)
    }

    /**
     * Returns 0 when no symbol has been saved.
     */
    override fun getUserSymbol(): Int {
        return persistenceManager.getInt(USER_SYMBOL, 0)
    }

    override fun isHapticFeedbackEnabled(): Boolean {
        return persistenceManager.getBoolean(HAPTIC_FEEDBACK_ENABLED, true)
    }

    override fun setHapticFeedback(status: Boolean) {
        persistenceManager.putBoolean(HAPTIC_FEEDBACK_ENABLED, status)
    }
}
