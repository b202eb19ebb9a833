/*
 * Contract for haptic pulses on selection and on copying.
 */
package dev.rennolor.hexo.haptic

interface HapticFeedbackManager {
    fun selectFeedback()
    fun copyFeedback(amount: Int)
}
