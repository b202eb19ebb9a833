/*
 * Renders every GameState emitted by a flow onto GameActivity's views. It covers the loading
 * label, the undo button with its revert counter, the restart button, the end-of-game message with
 * its left and right action buttons, and the per-player score views. Click listeners are
 * reassigned on every emission, so each tap acts on the most recently rendered state. Taps launch
 * coroutines in the activity's lifecycleScope. These coroutines either send GameEvents to the view
 * model or call the activity's undo, next-level and try-again blocks.
 */
package dev.rennolor.hexo.game

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.models.GameState
import dev.rennolor.hexo.game.view.ScoreView
import dev.rennolor.hexo.game.viewmodel.GameEvent
import dev.rennolor.hexo.rewards.RewardsActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class GameStateCollector(
    private val activity: GameActivity
) : FlowCollector<GameState> {

    override suspend fun emit(state: GameState) {
        // Any pending warning is cleared once control returns to the human player.
        if (state.currentPlayer == state.humanPlayer) {
            activity.warning?.dismiss()
        }

        // Restart stays available while no hex has been claimed yet.
        val noOwnedHexes = state.hexagons.flatten().filterNotNull().count { it.owner != null } == 0

        activity.findViewById<TextView>(R.id.loadingLabel).visibility = if (state.loading) View.VISIBLE else View.GONE

        val undoElement = activity.findViewById<ImageView>(R.id.undo)
        // Undo is clickable when a revert is allowed, or when ads are on and no reverts remain so
        // a tap can request more. For example, showAds true, reverts 0 and canRevert false gives
        // clickable.
        undoElement.isClickable = state.canRevert || (state.showAds && state.reverts == 0)
        // This reduces to canRevert || (showAds && reverts == 0), so the button is fully opaque in
        // exactly the cases that make it clickable.
        undoElement.alpha = if (state.showAds && (state.canRevert || state.reverts == 0 || state.canRevert) || state.canRevert) 1.0f else 0.5f
        undoElement.visibility = if (state.tutorialStepId == null) View.VISIBLE else View.GONE

        val counter = activity.findViewById<TextView>(R.id.revertCounter)
        counter.alpha = if (state.canRevert || state.reverts == 0) 1.0f else 0.5f
        // When reverts reach 0 the counter shows "+5" instead of a number.
        counter.text = if (state.reverts > 0) state.reverts.toString() else "+5"
        counter.visibility = if (state.tutorialStepId == null && state.showAds) View.VISIBLE else View.GONE

        // With ads, the listener reverts only when reverts remain and a revert is allowed, and
        // requests more at zero. Otherwise it does nothing, for example reverts 2 with canRevert
        // false.
        if (state.showAds) {
            if (state.reverts > 0 && state.canRevert) {
                undoElement.setOnClickListener {
                    activity.lifecycleScope.launch {
                        activity.analyticsManager.sendEvent(Analytics.RevertTurn)
                        activity.viewModel.send(GameEvent.RevertTurn)
                    }
                }
            } else if (state.reverts == 0) {
                undoElement.setOnClickListener {
                    activity.lifecycleScope.launch {
                        activity.analyticsManager.sendEvent(Analytics.GetMoreReverts)
                        activity.viewModel.send(GameEvent.RequestMoreReverts)
                    }
                }
            } else {
                undoElement.setOnClickListener(null)
            }
        } else {
            // Without ads the revert count is ignored and undo goes through activity.undoBlock.
            if (state.canRevert) {
                undoElement.setOnClickListener {
                    activity.lifecycleScope.launch { activity.undoBlock() }
                }
            } else {
                undoElement.setOnClickListener(null)
            }
        }

        val restart = activity.findViewById<ImageView>(R.id.restart)
        // Restart is clickable on the human's turn when a revert is allowed, after any win, or on
        // an untouched board.
        restart.isClickable = (state.canRevert && state.currentPlayer == state.humanPlayer) || state.winner != null || noOwnedHexes
        // Alpha depends only on canRevert, so a finished game with canRevert false shows a dimmed
        // restart that is still clickable.
        restart.alpha = if (!state.canRevert) 0.5f else 1.0f

        val winner = state.winner

        if (winner == null) {
            activity.findViewById<TextView>(R.id.winnerMessage).visibility = View.GONE
            activity.findViewById<MaterialCardView>(R.id.rightButton).visibility = View.GONE
            activity.findViewById<MaterialCardView>(R.id.leftButton).visibility = View.GONE
        } else {
            val view = activity.findViewById<TextView>(R.id.winnerMessage)
            // The message and both buttons are prepared hidden (INVISIBLE or alpha 0), keeping
            // their layout space. This collector never reveals them.
            view.visibility = View.INVISIBLE
            view.text = if (state.humanPlayer == winner) {
                activity.getString(R.string.you_won)
            } else {
                // For a non-human winner, the player's name resource is formatted into the x_won
                // string.
                activity.getString(R.string.x_won, activity.getString(winner.name))
            }
            view.setTextColor(
                ContextCompat.getColor(activity.applicationContext,winner.color)
            )

            // Levels still open after this one: a higher id and completed equal to 0.
            val levelsLeft = activity.levelRepository.getLevels().filter {
                it.completed == 0 && it.id > state.levelId
            }

            // A skip-level rewarded ad is offered only after a loss, with rewarded ads enabled and
            // an uncompleted later level. Otherwise the left button opens the rewards screen.
            if (state.humanPlayer != winner && activity.consumablesRepository.showRewardedAds() && levelsLeft.isNotEmpty()) {
                activity.findViewById<MaterialCardView>(R.id.leftButton).apply {
                    alpha = 0.0f
                    visibility = View.VISIBLE
                    setOnClickListener {
                        activity.adsManager.showRewardedAd(
                            activity,
                            activity.skipLevelAdGranted(),
                            activity.skipLevelAdFailed()
                        )
                    }
                }

                activity.findViewById<TextView>(R.id.leftButtonLabel).apply {
                    text = activity.getString(R.string.skip_level)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.movie, 0, 0, 0)
                }
            } else {
                activity.findViewById<MaterialCardView>(R.id.leftButton).apply {
                    alpha = 0.0f
                    visibility = View.VISIBLE
                    setOnClickListener {
                        activity.startActivity(Intent(activity, RewardsActivity::class.java))
                    }
                }

                activity.findViewById<TextView>(R.id.leftButtonLabel).apply {
                    text = activity.getString(R.string.rewards)
                    // The icon is cleared so the label does not keep the movie drawable from an
                    // earlier emission.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                }
            }

            activity.findViewById<MaterialCardView>(R.id.rightButton).apply {
                alpha = 0.0f
                visibility = View.VISIBLE

                // On a human win the right button advances to the next level. On a loss it retries
                // this one.
                if (state.humanPlayer == winner) {
                    activity.findViewById<TextView>(R.id.rightButtonLabel).text = activity.getString(
                        R.string.next_level
                    )

                    setOnClickListener {
                        activity.lifecycleScope.launch { activity.nextLevelBlock() }
                    }

                } else {
                    activity.findViewById<TextView>(R.id.rightButtonLabel).text = activity.getString(
                        R.string.try_again
                    )
                    setOnClickListener {
                        activity.lifecycleScope.launch { activity.tryAgainBlock() }
                    }
                }
            }
        }

        state.scores
            .iterator()
            .forEach { (player, score) ->
                val isCurrent = state.currentPlayer.id == player.id

                // Player ids map to views by index id - 1, for example id 2 gives scoreRed. An id
                // outside 1 to 5 throws IndexOutOfBoundsException. The ?. skips a view missing
                // from the layout.
                listOf(
                    activity.findViewById<ScoreView>(R.id.scoreBlue),
                    activity.findViewById<ScoreView>(R.id.scoreRed),
                    activity.findViewById<ScoreView>(R.id.scoreGreen),
                    activity.findViewById<ScoreView>(R.id.scoreYellow),
                    activity.findViewById<ScoreView>(R.id.scorePurple)
                )[player.id - 1]?.apply {
                    // isCurrent lets the score view mark whose turn it is.
                    bind(score, player.color, activity.getString(player.name), isCurrent)
                }
            }
    }

}
