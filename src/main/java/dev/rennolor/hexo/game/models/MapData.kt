/*
 * Carries a map's rotation flag and achievement id without its grid.
 */
package dev.rennolor.hexo.game.models

data class MapData(
    val rotate90: Boolean,
    val achievementId: Int,
)
