/*
 * Callable action that skips to the next level, recording UnlockNextLevel analytics first, unless
 * the activity is finishing.
 */
package dev.rennolor.hexo.game

import androidx.lifecycle.lifecycleScope
import dev.rennolor.analytics.model.Analytics
import kotlinx.coroutines.launch

class UnlockNextLevelAction(
    private val activity: GameActivity,
) : (() -> Unit) {
    override fun invoke() {
        activity.takeIf { !activity.isFinishing }?.apply {
            analyticsManager.sendEvent(Analytics.UnlockNextLevel)

            // invoke cannot suspend, so sendSkipLevel runs in a launched coroutine.
            lifecycleScope.launch {
                sendSkipLevel(activity)
            }
        }
    }
}
