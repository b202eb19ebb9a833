/*
 * Turns a laid-out game view into a 9×9 board model indexed [column][row]. Each of the nine column
 * views is searched for nine cell ids; every cell that is a HexView becomes a Hex at
 * Position(column, row), and its view goes into hexagonsViews at the same index. linkHexagons then
 * adds each cell's first-ring and second-ring neighbour positions. hexagonsViews holds a view only
 * once createHexagonalMap has found one there, so it must run before the array is read.
 */
package dev.rennolor.hexo.game.view

import android.view.View
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.models.Position

/**
 * Builds the board from fragment_game's HexViews; the game and the editor share it.
 */
class HexGrid {
    /**
     * Indexed [column][row] like the Hex positions; a slot stays null where no HexView was found.
     */
    val hexagonsViews = Array<Array<HexView?>>(LEVEL_SIZE) { Array(LEVEL_SIZE) { null } }

    fun createHexagonalMap(view: View): List<List<Hex?>> {
        val hexagons: Array<Array<Hex?>> = Array(LEVEL_SIZE) { Array(LEVEL_SIZE) { null } }

        bindHexagons(view, hexagons)
        linkHexagons(hexagons)

        return hexagons.map { values -> values.toList() }
    }

    private fun bindHexagons(view: View, hexagons: Array<Array<Hex?>>) {
        listOf(
            R.id.left4,
            R.id.left3,
            R.id.left2,
            R.id.left1,
            R.id.center,
            R.id.right1,
            R.id.right2,
            R.id.right3,
            R.id.right4
        ).forEachIndexed { i, id ->
            val column: View = view.findViewById(id)
            // The list order fixes the column index: left4 is column 0, center is 4 and right4 is
            // 8.
            hexagons[i] = findHexagonsTo(column, i)
        }
    }

    private fun findHexagonsTo(
        target: View,
        column: Int
    ) = listOf(
        R.id.hex0,
        R.id.hex1,
        R.id.hex2,
        R.id.hex3,
        R.id.hex4,
        R.id.hex5,
        R.id.hex6,
        R.id.hex7,
        R.id.hex8
    ).mapIndexed { i, id ->
        findHexagonById(target, id, column, i)
    }.toTypedArray()

    // Neighbor offsets depend on whether the column index is even or odd.
    private fun linkHexagons(hexagons: Array<Array<Hex?>>) {
        // The positions are neither clamped to 0..8 nor checked against null slots, so edge cells
        // list positions off the grid.
        for (j in (0 until LEVEL_SIZE)) {
            for (k in (0 until LEVEL_SIZE)) {
                if (hexagons[k][j] != null) {
                    // Even column k: the side neighbours are rows j and j+1 of columns k±1. For
                    // example, (2,3) gets (1,3), (3,3), (3,4), (1,4), (2,4) and (2,2).
                    hexagons[k][j] = if (k % 2 == 0) {
                        hexagons[k][j]?.copy(
                            neighbors = hexagons[k][j]?.neighbors.orEmpty() + listOf(
                                Position(k - 1, j),
                                Position(k + 1, j),
                                Position(k + 1, j + 1),
                                Position(k - 1, j + 1),
                                Position(k, j + 1),
                                Position(k, j - 1)
                            )
                        )
                    } else {
                        // Odd column: the side neighbours are rows j-1 and j instead. For example,
                        // (3,3) gets (2,2), (4,2), (4,3), (2,3), (3,4) and (3,2).
                        hexagons[k][j]?.copy(
                            neighbors = hexagons[k][j]?.neighbors.orEmpty() + listOf(
                                Position(k - 1, j - 1),
                                Position(k + 1, j - 1),
                                Position(k + 1, j),
                                Position(k - 1, j),
                                Position(k, j + 1),
                                Position(k, j - 1)
                            )
                        )
                    }

                    // Four second-ring cells in the adjacent columns, which depend on parity: rows
                    // j-1 and j+2 for an even column.
                    hexagons[k][j] = if (k % 2 == 0) {
                        hexagons[k][j]?.copy(
                            secNeighbors = hexagons[k][j]?.secNeighbors.orEmpty() + listOf(
                                Position(k - 1, j - 1),
                                Position(k + 1, j - 1),
                                Position(k - 1, j + 2),
                                Position(k + 1, j + 2)
                            )
                        )
                    } else {
                        hexagons[k][j]?.copy(
                            secNeighbors = hexagons[k][j]?.secNeighbors.orEmpty() + listOf(
                                Position(k - 1, j - 2),
                                Position(k + 1, j - 2),
                                Position(k - 1, j + 1),
                                Position(k + 1, j + 1)
                            )
                        )
                    }

                    // The eight second-ring cells two columns away or two rows away do not depend
                    // on parity. The three steps give 12 second-ring positions in all.
                    hexagons[k][j] = hexagons[k][j]?.copy(
                        secNeighbors = hexagons[k][j]?.secNeighbors.orEmpty() + listOf(
                            Position(k - 2, j - 1),
                            Position(k + 2, j - 1),
                            Position(k - 2, j),
                            Position(k + 2, j),
                            Position(k - 2, j + 1),
                            Position(k + 2, j + 1),
                            Position(k, j + 2),
                            Position(k, j - 2)
                        )
                    )
                }
            }
        }
    }

    private fun findHexagonById(
        target: View,
        id: Int,
        column: Int,
        row: Int
    ): Hex? {
        val hexagonView = target.findViewById<View?>(id)
        // The view is missing or not a HexView, so the slot stays null.
        return if (hexagonView is HexView) {
            hexagonsViews[column][row] = hexagonView
            // Each new cell is active and has no owner; its neighbour lists start empty and are
            // filled by linkHexagons.
            Hex(
                Position(column, row),
                true,
                null,
                emptyList(),
                emptyList()
            )
        } else {
            null
        }
    }

    companion object {
        private const val LEVEL_SIZE = 9
    }
}
