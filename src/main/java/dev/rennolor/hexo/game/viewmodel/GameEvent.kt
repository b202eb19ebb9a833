/*
 * Defines the closed set of events handled by the game view model, from hex taps and tutorial
 * steps to turns, reverts, restarts, ads and level changes. Events that need data are classes
 * carrying it, and the rest are single shared objects.
 */
package dev.rennolor.hexo.game.viewmodel

import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.models.TutorialStep
import dev.rennolor.hexo.player.model.Player

/**
 * Being sealed, every subclass is listed here, so a when over GameEvent can cover all cases
 * without an else branch.
 */
sealed class GameEvent {
    /**
     * A plain class rather than a data class, so two instances are equal only when they are the
     * same object.
     */
    class LoadHexagonsMap(
        val levelId: Int,
        val hexagons: List<List<Hex>>,
    ) : GameEvent()

    data class LoadLevel(
        val levelId: Int,
        val tutorial: Boolean,
    ) : GameEvent()

    data class TapOnHex(
        val hex: Hex,
    ) : GameEvent()

    data class SafeTapOnHex(
        val hex: Hex,
    ) : GameEvent()

    data class SetLoadingStatus(val status: Boolean) : GameEvent()

    data class RunTutorialStep(
        val tutorialStepId: Int,
    ) : GameEvent()

    data class ShowTutorialIndicator(
        val tutorialStep: TutorialStep,
    ) : GameEvent()

    data class ResolveDraw(
        val players: Map<Player, Int>,
    ) : GameEvent()

    data class OpenNextLevel(
        val levelId: Int,
    ) : GameEvent()

    object ShowPlayerName : GameEvent()

    object CancelTutorial : GameEvent()

    object RunComputerTurn : GameEvent()

    object CompleteTurn : GameEvent()

    object RevertTurn : GameEvent()

    object RequestMoreReverts : GameEvent()

    object RequestRestart : GameEvent()

    object Restart : GameEvent()

    object ConfirmToRestart : GameEvent()

    object RevealWinner : GameEvent()

    object FinishWithDrawGame : GameEvent()

    object NextLevel : GameEvent()

    object ShowRewardedAd : GameEvent()

    object ShowInterLevelAd : GameEvent()

    object RequestReview : GameEvent()

    object GiveFreeReverts : GameEvent()

    object OpenThanksToPlay : GameEvent()

    object ReturnToMain : GameEvent()

    object SkipLevel : GameEvent()
}
