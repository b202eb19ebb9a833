/*
 * Sends Restart directly, without restartGame's check for owned hexagons or its analytics event.
 */
package dev.rennolor.hexo.game

import dev.rennolor.hexo.game.viewmodel.GameEvent

suspend inline fun sendRestart(activity: GameActivity) {
    activity.viewModel.send(GameEvent.Restart)
}
