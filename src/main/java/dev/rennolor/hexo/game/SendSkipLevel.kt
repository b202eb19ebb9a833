/*
 * Sends SkipLevel to the view model; UnlockNextLevelAction launches it in a coroutine.
 */
package dev.rennolor.hexo.game

import dev.rennolor.hexo.game.viewmodel.GameEvent

suspend inline fun sendSkipLevel(activity: GameActivity) {
    activity.viewModel.send(GameEvent.SkipLevel)
}
