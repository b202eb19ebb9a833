/*
 * Declares how callers read the players, the main player and the selectable colors, and change the
 * main player's color.
 */
package dev.rennolor.hexo.player.repository

import androidx.annotation.ColorRes
import dev.rennolor.hexo.player.model.Player

interface PlayerRepository {
    val allPlayerColors: List<Int>
    fun getMainPlayer(): Player

    fun getPlayerById(id: Int): Player?

    fun getPlayers(): List<Player>

    fun setMainColor(@ColorRes color: Int)

}
