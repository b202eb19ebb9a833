/*
 * Sends the view model a NextLevel event; callers must be in a coroutine.
 */
package dev.rennolor.hexo.game

import dev.rennolor.hexo.game.viewmodel.GameEvent

suspend inline fun sendNextLevel(activity: GameActivity) {
    activity.viewModel.send(GameEvent.NextLevel)
}
