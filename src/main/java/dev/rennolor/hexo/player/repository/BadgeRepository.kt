/*
 * Declares the source of badge drawable ids that players may be given.
 */
package dev.rennolor.hexo.player.repository

interface BadgeRepository {
    val badges: List<Int>
}
