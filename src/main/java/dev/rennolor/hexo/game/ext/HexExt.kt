/*
 * Grid helpers for a board stored as rows indexed by x, then y. The neighbor helpers look up
 * positions in that board and skip cells that are off the grid or inactive. The mutate helpers
 * return a copied board with the given hexes written in.
 */
package dev.rennolor.hexo.game.ext

import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.player.model.Player

/**
 * Positions outside the board are dropped by getOrNull, so hexes on the edge just have fewer
 * neighbors.
 */
fun Hex.findNeighborsIn(parent: List<List<Hex>>) = neighbors.mapNotNull {
    parent.getOrNull(it.x)?.getOrNull(it.y)
}.filter {
    it.active
}

fun Hex.countAlliesOf(player: Player, parent: List<List<Hex>>) = neighbors.mapNotNull {
    parent.getOrNull(it.x)?.getOrNull(it.y)
}.count {
    it.active && it.owner == player
}

/**
 * Unowned hexes count as neither ally nor enemy, so allies plus enemies can be fewer than the
 * active neighbors.
 */
fun Hex.countEnemiesOf(player: Player, parent: List<List<Hex>>) = neighbors.mapNotNull {
    parent.getOrNull(it.x)?.getOrNull(it.y)
}.count {
    it.active && it.owner != null && it.owner != player
}

fun Hex.findEnemiesIn(parent: List<List<Hex>>) = findNeighborsIn(parent).filter {
    it.owner != null && it.owner != this.owner && it.active
}

fun Hex.findSecNeighborsIn(parent: List<List<Hex>>) = secNeighbors.mapNotNull {
    parent.getOrNull(it.x)?.getOrNull(it.y)
}.filter {
    it.active
}

/**
 * The outer list and every row are copied before the write, so the receiver board stays unchanged.
 * A position outside the grid throws instead of being skipped.
 */
fun List<List<Hex>>.mutate(hex: Hex) = map { line ->
    line.toMutableList()
}.toMutableList().apply {
    this[hex.position.x][hex.position.y] = hex
}

fun <T : Hex?> List<List<T>>.mutate(hexagons: List<T & Any>) = map { line ->
    line.toMutableList()
}.toMutableList().apply {
    hexagons.forEach { hex ->
        this[hex.position.x][hex.position.y] = hex
    }
}

fun <T : Hex?> List<List<T>>.toMutable() =
    map { line ->
        line.toMutableList()
    }.toMutableList()
