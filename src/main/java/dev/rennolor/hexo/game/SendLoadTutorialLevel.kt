package dev.rennolor.hexo.game

import dev.rennolor.hexo.game.viewmodel.GameEvent

/**
 * Suspending, so it must run in a coroutine; loadTutorialLevel launches it.
 */
suspend inline fun sendLoadTutorialLevel(activity: GameActivity, levelId: Int) {
    activity.viewModel.send(GameEvent.LoadLevel(levelId, true))
}
