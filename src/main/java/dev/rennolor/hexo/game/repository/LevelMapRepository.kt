/*
 * Declares a lookup that returns the LevelMap for an integer id.
 */
package dev.rennolor.hexo.game.repository

import dev.rennolor.hexo.game.models.LevelMap

interface LevelMapRepository {
    fun getLevelMapOf(id: Int): LevelMap
}
