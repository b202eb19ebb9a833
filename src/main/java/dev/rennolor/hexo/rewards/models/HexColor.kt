/*
 * Pairs a color resource with the string resource that names it.
 */
package dev.rennolor.hexo.rewards.models

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

data class HexColor(
    @ColorRes val color: Int,
    @StringRes val name: Int,
)
