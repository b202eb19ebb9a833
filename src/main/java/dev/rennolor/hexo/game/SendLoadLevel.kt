package dev.rennolor.hexo.game

import dev.rennolor.hexo.game.viewmodel.GameEvent

/**
 * Suspending, so it must run in a coroutine; loadLevel launches it.
 */
suspend inline fun sendLoadLevel(activity: GameActivity, levelId: Int) {
    activity.viewModel.send(GameEvent.LoadLevel(levelId, false))
}
