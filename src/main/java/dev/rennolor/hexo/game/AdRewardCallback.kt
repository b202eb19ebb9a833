/*
 * Runs after a rewarded ad: logs analytics, resumes music, then asks the view model for free
 * reverts.
 */
package dev.rennolor.hexo.game

import androidx.lifecycle.lifecycleScope
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.game.viewmodel.GameEvent
import kotlinx.coroutines.launch

class AdRewardCallback(
    private val activity: GameActivity
) : () -> Unit{
    override fun invoke() {
        activity.analyticsManager.sendEvent(Analytics.AdReward)
        activity.soundManager.resumeMusic()
        // The event is sent from a coroutine tied to the activity's lifecycle.
        activity.lifecycleScope.launch {
            activity.viewModel.send(GameEvent.GiveFreeReverts)
        }
    }
}
