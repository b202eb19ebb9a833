/*
 * Holds one player's id plus resource ids for its name string, color and badge drawable.
 */
package dev.rennolor.hexo.player.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class Player(
    val id: Int,
    @StringRes val name: Int,
    @ColorRes val color: Int,
    @DrawableRes val badge: Int
)
