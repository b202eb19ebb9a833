/*
 * Forwards a restart request from the activity to its view model.
 */
package dev.rennolor.hexo.game

import dev.rennolor.hexo.game.viewmodel.GameEvent

internal suspend fun GameActivity.sendRestartEvent() {
    viewModel.send(GameEvent.Restart)
}
