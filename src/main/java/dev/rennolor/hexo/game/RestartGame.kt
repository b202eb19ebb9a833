package dev.rennolor.hexo.game

import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.game.viewmodel.GameEvent

suspend inline fun restartGame(activity: GameActivity) {
    // Null cells are skipped, so an empty or all-null board also counts as clean.
    val isCleanGame = activity.viewModel.singleState().hexagons
        .flatMap { it.toList() }
        .filterNotNull()
        .none { it.owner != null }

    // Logged on both paths, including when a confirmation is only requested.
    activity.analyticsManager.sendEvent(Analytics.RestartLevel)

    // Restart right away when no hexagon is owned yet, otherwise ask for confirmation.
    activity.viewModel.send(if (isCleanGame) GameEvent.Restart else GameEvent.RequestRestart)
}
