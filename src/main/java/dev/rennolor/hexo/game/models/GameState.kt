/*
 * Immutable snapshot of one game session, holding the current and initial boards and the undo
 * histories, together with turn, player and scoring data.
 */
package dev.rennolor.hexo.game.models

import dev.rennolor.hexo.player.model.Player
import java.util.Stack

/**
 * copy() shares the same humanHistoric Stack, so pushing onto it through one state changes every
 * state copied from it.
 */
data class GameState(
    val levelId: Int,
    val loading: Boolean,
    val turn: Int,
    val humanPlayer: Player,
    val currentPlayer: Player,
    val players: List<Player>,
    val scores: Map<Player, Int>,
    val mapData: MapData,
    val hexagons: List<List<Hex>>,
    val initial: List<List<Hex>>,
    val selected: Hex?,
    val computerSelected: Hex?,
    val humanHistoric: Stack<List<List<Hex>>>,
    val computerHistoric: List<List<List<Hex>>>,
    val canRevert: Boolean,
    val reverts: Int,
    val animate: Boolean,
    val winner: Player?,
    val tutorialStepId: Int?,
    val showAds: Boolean
)
