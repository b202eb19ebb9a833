/*
 * Turns each game event it receives into work on the owning activity: opening screens, showing
 * ads, dialogs, review prompts and warnings, revealing the end-of-game buttons, and reporting
 * analytics. It holds only the activity and reaches every service and view through it, so it
 * should be collected only while that activity is alive. Events with no branch fall into the empty
 * else and are dropped.
 */
package dev.rennolor.hexo.game

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.viewmodel.GameEvent
import dev.rennolor.hexo.thanks.ThanksActivity
import dev.rennolor.hexo.ui.showWarning
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class GameEventCollector(
    private val activity: GameActivity,
) : FlowCollector<GameEvent> {
    override suspend fun emit(event: GameEvent) {
        when (event) {
            is GameEvent.OpenThanksToPlay -> {
                val intent = Intent(activity, ThanksActivity::class.java)
                activity.startActivity(intent)
            }
            is GameEvent.ReturnToMain -> {
                activity.backToMainActivity()
            }
            is GameEvent.OpenNextLevel -> {
                // The next level reuses this activity. The intent carrying the level id goes
                // straight to onNewIntent instead of starting a new activity.
                val intent = Intent(activity, GameActivity::class.java)
                intent.putExtra(GameActivity.LEVEL_ID, event.levelId)
                activity.onNewIntent(intent)
                // The click is reported with the same level id, after the switch has been
                // requested.
                activity.analyticsManager.sendEvent(Analytics.ClickOnLevel(event.levelId))
            }
            is GameEvent.ShowInterLevelAd -> {
                // With the flag off, no ad is shown and the closed callback is never handed over.
                if (activity.featureFlagManager.useInterstitialAd) {
                    activity.adsManager.showInterstitialAd(activity, activity.interLevelAdClosed)
                }
            }
            is GameEvent.RequestReview -> {
                activity.playStoreManager.tryRequestReview(activity)
            }
            is GameEvent.ShowRewardedAd -> {
                // Music is paused before the rewarded ad, and nothing in this branch resumes it.
                activity.soundManager.pauseMusic()
                activity.adsManager.showRewardedAd(
                    activity,
                    activity.rewardedAdGranted,
                    activity.rewardedAdFailed,
                )
            }
            is GameEvent.ConfirmToRestart -> {
                // This only asks for confirmation. The restart itself is not sent from here.
                activity.showRestartDialog()
            }
            is GameEvent.RevealWinner -> {
                activity.showKonfetti()
                activity.findViewById<TextView>(R.id.winnerMessage).visibility = View.VISIBLE
                val leftButton = activity.findViewById<MaterialCardView>(R.id.leftButton)
                leftButton.visibility = View.VISIBLE
                // Alpha is set to 0 after the view is made visible, so each button fades in from
                // transparent to opaque.
                leftButton.alpha = 0f
                leftButton.animate().alpha(1f).start()

                val rightButton = activity.findViewById<MaterialCardView>(R.id.rightButton)
                rightButton.visibility = View.VISIBLE
                rightButton.alpha = 0f
                rightButton.animate().alpha(1f).start()

                activity.analyticsManager.sendEvent(Analytics.LevelCompleted)
            }
            is GameEvent.FinishWithDrawGame -> {
                // A draw reuses the winner message view, replacing its text with the tie string
                // and its colour with white.
                activity.findViewById<TextView>(R.id.winnerMessage).apply {
                    text = activity.getString(R.string.tied_game)
                    setTextColor(
                        ContextCompat.getColor(
                            activity.applicationContext,
                            R.color.white
                        )
                    )
                    visibility = View.VISIBLE
                }
                activity.analyticsManager.sendEvent(Analytics.TiedGame)

                val leftButton = activity.findViewById<MaterialCardView>(R.id.leftButton)
                leftButton.visibility = View.VISIBLE
                leftButton.alpha = 0f
                leftButton.animate().alpha(1f).start()

                activity.findViewById<TextView>(R.id.rightButtonLabel).text =
                    activity.getString(R.string.try_again)

                val rightButton = activity.findViewById<MaterialCardView>(R.id.rightButton)
                rightButton.alpha = 0f
                rightButton.visibility = View.VISIBLE
                rightButton.animate().alpha(1f).start()
                // This listener replaces any earlier one and sends Restart straight to the view
                // model, skipping the confirmation dialog used for ConfirmToRestart.
                rightButton.setOnClickListener {
                    // The send runs in a coroutine tied to the activity lifecycle, so it is
                    // cancelled if the activity is destroyed first.
                    activity.lifecycleScope.launch {
                        activity.viewModel.send(GameEvent.Restart)
                    }
                }
            }
            is GameEvent.ShowPlayerName -> {
                // The player's name is used as a string resource id.
                val color = activity.getString(
                    activity.viewModel.singleState().humanPlayer.name
                )
                // The resolved colour name fills the placeholder of the tutorial text.
                val text = activity.getString(R.string.tutorial_1a, color)
                // The shown warning is kept on the activity, replacing any warning reference it
                // held before.
                activity.warning = activity.showWarning(text)
            }
            else -> {
            }
        }
    }
}
