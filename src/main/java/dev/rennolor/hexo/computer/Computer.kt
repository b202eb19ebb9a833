/*
 * Declares the contract for choosing a computer move: it takes a turn number, a player, the grid
 * and a score delta, and returns a ComputerTurn or null.
 */
package dev.rennolor.hexo.computer

import dev.rennolor.hexo.game.models.ComputerTurn
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.player.model.Player

interface Computer {
    fun run(
        turn: Int,
        player: Player,
        hexagons: List<List<Hex>>,
        deltaScore: Int,
    ): ComputerTurn?
}
