package dev.rennolor.hexo.game.models

/**
 * The value and gain fields default to zero when only the move is given.
 */
data class Opportunity(
    val jump: Boolean,
    val origin: Hex,
    val target: Hex,
    val originValue: Int = 0,
    val originGain: Int = 0,
    val targetValue: Int = 0,
    val targetGain: Int = 0,
)
