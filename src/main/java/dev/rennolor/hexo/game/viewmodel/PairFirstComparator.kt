/*
 * Orders objects by the Int first element of each Pair, and any other input fails its cast.
 */
package dev.rennolor.hexo.game.viewmodel

import kotlin.comparisons.compareValues

class PairFirstComparator : Comparator<Any> {
    override fun compare(
        o1: Any,
        o2: Any,
    ): Int {
        return compareValues((o1 as Pair<*, *>).first as Int, (o2 as Pair<*, *>).first as Int)
    }
}
