/*
 * Orders players by id for sorting, with compareValues giving a negative, zero or positive result.
 */
package dev.rennolor.hexo.game.viewmodel

import dev.rennolor.hexo.player.model.Player
import kotlin.comparisons.compareValues

class PlayerIdComparator : Comparator<Player> {
    override fun compare(
        o1: Player,
        o2: Player,
    ): Int {
        // Sorts players by ascending id.
        return compareValues(o1.id, o2.id)
    }
}
