/*
 * Declares one operation that stores a level given as a map of string keys to string values.
 */
package dev.rennolor.hexo.game.repository

interface CloudLevelRepository {
    fun saveLevel(saveMap: HashMap<String, String>)
}
