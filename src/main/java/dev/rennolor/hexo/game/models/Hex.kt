/*
 * Holds one board cell's position, active flag, optional owner and two lists of neighbor
 * positions.
 */
package dev.rennolor.hexo.game.models

import dev.rennolor.hexo.player.model.Player

data class Hex(
    val position: Position,
    val active: Boolean,
    val owner: Player?,
    val neighbors: List<Position>,
    val secNeighbors: List<Position>,
)
