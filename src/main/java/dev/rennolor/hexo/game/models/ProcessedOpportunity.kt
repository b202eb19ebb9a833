package dev.rennolor.hexo.game.models

/**
 * A movement possibility analyzed.
 */
data class ProcessedOpportunity(
    val jump: Boolean,
    val origin: Hex,
    val target: Hex,
    val score: Int,
)
