/*
 * Plays short vibrations only when the haptic preference is enabled: selection gives one pulse,
 * and copying starts a coroutine that pulses once per copied amount.
 */
package dev.rennolor.hexo.haptic

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import dev.rennolor.core.preferences.PreferencesRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HapticFeedbackManagerImpl(
    private val context: Context,
    private val preferencesRepository: PreferencesRepository
) : HapticFeedbackManager {
    /**
     * Resolved on first vibration, so construction never touches the system service.
     */
    private val vibrator by lazy { context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

    override fun selectFeedback() {
        if (preferencesRepository.isHapticFeedbackEnabled()) {
            vibrateTo(10, 15)
        }
    }

    override fun copyFeedback(amount: Int) {
        if (preferencesRepository.isHapticFeedbackEnabled()) {
            // Runs detached from any lifecycle; amount 3 gives three 15 ms pulses, each followed
            // by a 50 ms delay, and zero or negative gives none.
            GlobalScope.launch {
                for (i in 0 until amount) {
                    vibrateTo(15, 20)
                    delay(50)
                }
            }
        }
    }

    private fun vibrateTo(time: Long, amplitude: Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, amplitude))
            } else {
                // Before API 26 only the duration applies, so the amplitude argument is ignored.
                @Suppress("DEPRECATION")
                vibrator.vibrate(time)
            }
        } catch (ignore: Exception) {
            // Fail silently.
        }
    }
}
