package dev.rennolor.hexo.game.models

/**
 * Equality compares the whole board in action, not only the selection.
 */
data class ComputerTurn(
    /**
     * Hexagon selected for the computer action.
     */
    val selection: Hex,

    /**
     * Board hexagons after this action.
     */
    val action: List<List<Hex>>,

    /**
     * Number of changes made by this action.
     */
    val changes: Int
)
