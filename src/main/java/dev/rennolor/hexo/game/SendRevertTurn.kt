/*
 * Records RevertTurnInf analytics before sending RevertTurn to the view model; call from a
 * coroutine.
 */
package dev.rennolor.hexo.game

import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.game.viewmodel.GameEvent

suspend inline fun sendRevertTurn(activity: GameActivity) {
    activity.analyticsManager.sendEvent(Analytics.RevertTurnInf)
    activity.viewModel.send(GameEvent.RevertTurn)
}
