/*
 * Supplies a fixed list of badge drawable ids, led by a 0 entry, from which computer players'
 * badges are picked at random.
 */
package dev.rennolor.hexo.player.repository

import dev.rennolor.hexo.R

class BadgeRepositoryImpl: BadgeRepository {
    /**
     * The getter builds a fresh list on each read, and because 0 is an entry, a random pick may
     * return 0, the same value used when the user has no symbol.
     */
    override val badges: List<Int>
        get() = listOf(
            0,
            R.drawable.badge1, R.drawable.badge2,
            R.drawable.badge3, R.drawable.badge4,
            R.drawable.badge6, R.drawable.badge7,
            R.drawable.badge8, R.drawable.badge9,
            R.drawable.badge10, R.drawable.badge11,
            R.drawable.badge12, R.drawable.badge13,
            R.drawable.badge14, R.drawable.badge15,
            R.drawable.badge16, R.drawable.badge17,
            R.drawable.badge18, R.drawable.badge19,
            R.drawable.badge20, R.drawable.badge21,
            R.drawable.badge22, R.drawable.badge23,
            R.drawable.badge24, R.drawable.badge25,
            R.drawable.badge26, R.drawable.badge27,
            R.drawable.badge28, R.drawable.badge29,
            R.drawable.badge30
        )
}
