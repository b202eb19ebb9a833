/*
 * Turns each GameEvent into new GameState values emitted to the collector, into follow-up events
 * sent back through send, or into side effects such as ads, review prompts and navigation. Most
 * branches read the current state, build a copy with changed fields and emit it. Turn flow runs in
 * a loop: a human tap or a computer move ends in CompleteTurn, which picks the next player and
 * then finishes the level, resolves a draw, skips a stuck player or starts the computer's turn.
 * The repositories hold level progress, revert counts and the ad flag, while the sound, haptic and
 * Play Games managers react to the results.
 */
package dev.rennolor.hexo.game.viewmodel

import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.ext.mutate
import dev.rennolor.hexo.game.models.ComputerMode
import dev.rennolor.hexo.game.models.GameState
import kotlinx.coroutines.flow.FlowCollector
import java.util.Stack

/**
 * As an extension on GameViewModel, it reaches the view model's state, repositories and managers
 * directly; the empty else branch ignores any event not listed here.
 */
suspend fun GameViewModel.mapEventToState(event: GameEvent, collector: FlowCollector<GameState>) {
    when (event) {
        is GameEvent.RequestRestart -> {
            sendSideEffect(GameEvent.ConfirmToRestart)
        }
        is GameEvent.NextLevel -> {
            val currentLevelId = state.levelId
            // The next level is the first entry in repository order that is not completed and has
            // a higher id: with current id 2 and level 3 already done, level 4 is chosen if it is
            // still open.
            val nextLevel = levelRepository.getLevels().firstOrNull { it.completed == 0 && it.id > currentLevelId }

            if (nextLevel != null) {
                sendSideEffect(GameEvent.OpenNextLevel(nextLevel.id))

                // A pending ad flag, set by finishLevel on even level ids, takes priority over the
                // review prompt and is cleared so it shows only once; without an ad, moving to any
                // level with id above 5 asks for a review.
                if (consumablesRepository.showAdOnNextGame()) {
                    consumablesRepository.setAdOnNextGame(false)
                    sendSideEffect(GameEvent.ShowInterLevelAd)
                } else if (nextLevel.id > 5) {
                    sendSideEffect(GameEvent.RequestReview)
                }
            } else if (currentLevelId + 1 == levelRepository.getLevels().size) {
                sendSideEffect(GameEvent.OpenThanksToPlay)
            } else {
                sendSideEffect(GameEvent.ReturnToMain)
            }
        }
        is GameEvent.RequestMoreReverts -> {
            sendSideEffect(GameEvent.ShowRewardedAd)
        }
        is GameEvent.GiveFreeReverts -> {
            // Grants five reverts, then re-reads the count from the repository so the emitted
            // state matches what the repository stores.
            consumablesRepository.addReverts(5)
            collector.emit(
                state.copy(
                    reverts = consumablesRepository.getRevertCount(),
                ),
            )
        }
        is GameEvent.Restart -> {
            computerMode = ComputerMode.best
            // This is computed before the reset because the new state sets turn to 0; an ad can
            // appear only when more than five turns were played.
            val shouldShowAds = state.turn > 5 && consumablesRepository.showAds()
            // Restores the level's initial tiles with the human to move, an empty history and no
            // winner; level 0 also restarts its tutorial at step 0.
            val newState = state.copy(
                turn = 0,
                currentPlayer = state.humanPlayer,
                scores = getScores(state.initial),
                hexagons = state.initial,
                selected = null,
                humanHistoric = Stack(),
                canRevert = false,
                animate = false,
                winner = null,
                tutorialStepId = if (state.levelId == 0) 0 else null,
            )

            collector.emit(newState)

            // An ad replaces the restart sound rather than playing alongside it.
            if (shouldShowAds) {
                sendSideEffect(GameEvent.ShowInterLevelAd)
            } else {
                soundManager.playRestart()
            }

            if (newState.levelId == 0) {
                send(GameEvent.RunTutorialStep(0))
            }
        }
        is GameEvent.LoadLevel -> {
            startNewLevel(collector, event.levelId, state.hexagons)
            if (event.tutorial) {
                send(GameEvent.RunTutorialStep(0))
            }
        }
        is GameEvent.LoadHexagonsMap -> {
            // A map event for the level already on the board is skipped, so the game in progress
            // keeps its tiles instead of restarting.
            if (state.hexagons.isNotEmpty() && state.levelId == event.levelId) {
                return
            }
            startNewLevel(collector, event.levelId, event.hexagons)
            if (event.levelId == 0) {
                send(GameEvent.RunTutorialStep(0))
            }
        }
        is GameEvent.CancelTutorial -> {
            collector.emit(
                state.copy(
                    tutorialStepId = null,
                ),
            )
        }
        is GameEvent.RunTutorialStep -> {
            runTutorialStep(collector, event.tutorialStepId)
        }
        is GameEvent.SetLoadingStatus -> {
            collector.emit(
                state.copy(
                    loading = event.status,
                ),
            )
        }
        is GameEvent.RevertTurn -> {
            // A revert is refused when the history is empty, or when the human has won and it is
            // not the human's turn; every other case pops a snapshot.
            val gameIsNotOverYet = state.winner != state.humanPlayer
            val isHumanPlayer = state.currentPlayer == state.humanPlayer
            if (state.humanHistoric.isNotEmpty() && (isHumanPlayer || gameIsNotOverYet)) {
                computerMode = ComputerMode.best
                consumablesRepository.removeRevert()
                // pop removes the snapshot from the same Stack that the new state keeps, so
                // canRevert reads the stack after the pop and becomes false once the last snapshot
                // has been used.
                val latest = state.humanHistoric.pop()
                // The turn count is floored at 0, the repository's main player moves next, and the
                // winner is cleared so play can resume.
                val newState = state.copy(
                    turn = maxOf(state.turn - 1, 0),
                    currentPlayer = playerRepository.getMainPlayer(),
                    scores = getScores(latest),
                    hexagons = latest,
                    humanHistoric = state.humanHistoric,
                    canRevert = state.humanHistoric.isNotEmpty(),
                    reverts = consumablesRepository.getRevertCount(),
                    winner = null,
                )
                soundManager.playRevert()
                collector.emit(newState)
            }
        }
        is GameEvent.ResolveDraw -> {
            // Worked case: scores {A: 10, B: 10, C: 3, D: 0} drop D, group into {10: [A, B], 3:
            // [C]} and sort ascending, so the lowest group [C] comes first.
            val validScore = event.players.filter { it.value > 0 }
            val groupedScore = validScore.keys.groupBy { validScore[it] ?: 0 }
            val list = groupedScore.toList().filter { it.first > 0 }.sortedBy { it.first }
            // Exactly two players holding tiles ends in a draw; with more players, the lowest
            // scorer loses all tiles (on a tie, the highest id loses) and CompleteTurn
            // re-evaluates the board.
            if (validScore.keys.size == 2) {
                gameDelay(100)
                soundManager.playGameOver()
                sendSideEffect(GameEvent.FinishWithDrawGame)
            } else {
                val loser = list.first().second.maxByOrNull { it.id }!!
                val newTiles = removeAllHexagonsFrom(loser)

                collector.emit(
                    state.copy(
                        hexagons = newTiles,
                    ),
                )
                soundManager.playLevelLocked()
                gameDelay(100)
                send(GameEvent.CompleteTurn)
            }
        }
        is GameEvent.SafeTapOnHex -> {
            // Taps are forwarded only while no tutorial step is active.
            if (state.tutorialStepId == null) {
                send(GameEvent.TapOnHex(event.hex))
            }
        }
        is GameEvent.TapOnHex -> {
            // Once a winner is set, taps have no effect.
            if (state.winner != null) {
                return
            }

            val currPlayer = state.currentPlayer
            val clickedTileOwner = event.hex.owner
            val isClickedTileWithoutAnyOwner = clickedTileOwner == null
            val isTurnOfHumanPlayer = currPlayer == state.humanPlayer

            // Tapping one of the current player's own tiles only records it as the jump source.
            if (currPlayer == clickedTileOwner) {
                val newState = state.copy(
                    selected = event.hex,
                )
                collector.emit(newState)
                hapticFeedbackManager.selectFeedback()
            } else if (isClickedTileWithoutAnyOwner && isTurnOfHumanPlayer) {
                // When hasSamePlayerNeighbors holds, the empty tile is claimed by copying;
                // otherwise, a previously selected tile is needed to jump from.
                if (hasSamePlayerNeighbors(event.hex)) {
                    val copiedState = copyHex(event.hex)
                    // Each human move increments the turn and passes the result through
                    // pushHistoric before it is emitted; CompleteTurn then hands play to the next
                    // player.
                    val newState = copiedState.copy(
                        turn = state.turn + 1,
                        animate = true,
                    ).let { pushHistoric(it) }
                    collector.emit(newState)
                    send(GameEvent.CompleteTurn)
                } else {
                    val from = state.selected
                    if (from != null) {
                        val jumpedState = jumpHex(from, event.hex)
                        // If jumpHex returns an unchanged state, no jump was made, so nothing is
                        // emitted and the turn does not end.
                        if (state != jumpedState) {
                            val newState = jumpedState.copy(
                                turn = state.turn + 1,
                                animate = true,
                            ).let { pushHistoric(it) }
                            collector.emit(newState)
                            send(GameEvent.CompleteTurn)
                        }
                    }
                }
            } else if (clickedTileOwner != null) {
                // Tapping a tile owned by anyone other than the player to move shows the owner's
                // name.
                sendSideEffect(GameEvent.ShowPlayerName)
            }
        }
        is GameEvent.SkipLevel -> {
            // The extra unlock is granted before the search; if no open level lies ahead, nothing
            // opens.
            consumablesRepository.addExtraUnlockedLevels()
            val currentLevelId = state.levelId
            levelRepository.getLevels().firstOrNull { it.completed == 0 && it.id > currentLevelId }?.let {
                sendSideEffect(GameEvent.OpenNextLevel(it.id))
            }
        }
        is GameEvent.RunComputerTurn -> {
            // The computer plays from the current turn, player, tiles and scores.
            runComputerTo(collector, state.turn, state.currentPlayer, state.hexagons, state.scores)
        }
        is GameEvent.CompleteTurn -> {
            // If the tutorial is running and it's the human player's turn, run its current step
            val tutorialStepId = state.tutorialStepId
            // The tutorial step is re-sent only on the human's turn, so computer turns pass
            // without tutorial prompts.
            if (tutorialStepId != null && state.currentPlayer == state.humanPlayer) {
                send(GameEvent.RunTutorialStep(tutorialStepId))
            }

            // endTurn is declared locally, so it and finishLevel share this event's collector.
            suspend fun endTurn() {
                suspend fun finishLevel(newState: GameState) {
                    // Only a human win marks the level completed in the repository; any other
                    // result plays the game-over sound.
                    val shouldUnlock = state.humanPlayer == newState.winner
                    if (shouldUnlock) {
                        soundManager.playWin()
                        levelRepository.completeLevel(state.levelId)
                    } else {
                        soundManager.playGameOver()
                    }

                    // Even level ids set the ad flag that NextLevel reads: finishing level 4
                    // queues an ad, finishing level 3 does not.
                    if (state.levelId % 2 == 0) {
                        consumablesRepository.setAdOnNextGame(true)
                    }

                    if (state.humanPlayer == state.winner) {
                        // Unlock achievements
                        if (state.mapData.achievementId != 0) {
                            playGamesManager.unlockAchievement(
                                application.applicationContext
                                    .getString(state.mapData.achievementId),
                            )
                        }
                        // A single player with a positive score means the winner holds every
                        // scored tile, which unlocks achievement_win_with_100.
                        val validScore = state.scores.filter { it.value > 0 }
                        if (validScore.keys.size == 1) {
                            playGamesManager.unlockAchievement(
                                application.applicationContext
                                    .getString(R.string.achievement_win_with_100),
                            )
                        }
                        // The leaderboard gets the number of completed levels, counted after
                        // completeLevel above, and is skipped while that number is zero.
                        val completedCount = levelRepository.getLevels().count { it.completed != 0 }
                        if (completedCount > 0) {
                            playGamesManager.submitLeaderboard(
                                application.applicationContext
                                    .getString(R.string.leaderboard_levels_completed),
                                completedCount,
                            )
                        }
                    }

                    gameDelay(400)
                    sendSideEffect(GameEvent.RevealWinner)
                }

                val nextPlayer = getNextPlayer(state)

                // Scores are recomputed from the tiles and the selection is cleared before the
                // next player's state is emitted; runDrawMovementAvoidant then runs.
                val newState = state.copy(
                    currentPlayer = nextPlayer,
                    scores = getScores(state.hexagons),
                    selected = null,
                    animate = true,
                )

                collector.emit(newState)
                runDrawMovementAvoidant(collector)

                // When only one player can still move, every empty tile is given to that player
                // and CompleteTurn runs again on the filled board.
                if (hasOnlyOneUnstuck(newState.players, newState.hexagons)) {
                    val unstuck = getUnstuckPlayer(newState.players, newState.hexagons)
                    val empties = getAllEmptyHexagons(newState.hexagons).map { it.copy(owner = unstuck) }
                    val nextTiles = newState.hexagons.mutate(empties)
                    collector.emit(newState.copy(hexagons = nextTiles))
                    send(GameEvent.CompleteTurn)
                } else if (isBoardComplete(newState.hexagons)) {
                    val winner = getWinner(newState.hexagons)
                    val scores = getScores(newState.hexagons)
                    val validScore = scores.filter { it.value > 0 }

                    // A winner is declared only if getWinner finds one and at most two players
                    // hold tiles; three players at 12, 12 and 5 go to ResolveDraw instead.
                    if (winner != null && validScore.size <= 2) {
                        val updateScoresState = newState.copy(
                            scores = scores,
                            winner = getWinner(newState.hexagons),
                        )
                        collector.emit(updateScoresState)
                        finishLevel(updateScoresState)
                    } else {
                        send(GameEvent.ResolveDraw(state.scores))
                    }
                } else if (isPlayerStuck(newState.currentPlayer, newState.hexagons)) {
                    send(GameEvent.CompleteTurn)
                } else if (isComputerPlayer(newState.currentPlayer)) {
                    // Computer players move after a short delay, through RunComputerTurn.
                    gameDelay(100)
                    send(GameEvent.RunComputerTurn)
                }
            }

            endTurn()
        }
        else -> {
        }
    }
}
