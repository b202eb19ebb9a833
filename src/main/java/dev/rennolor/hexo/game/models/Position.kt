/*
 * A board cell's column x and row y, compared by value.
 */
package dev.rennolor.hexo.game.models

data class Position(
    val x: Int,
    val y: Int,
)
