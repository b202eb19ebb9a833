/*
 * Describes one tutorial step aimed at a hex, with an optional wait and text.
 */
package dev.rennolor.hexo.game.models

data class TutorialStep(
    val id: Int,
    val target: Hex,
    val completeOnTap: Boolean,
    val await: Long = 0L,
    val title: String? = null,
    val description: String? = null,
)
