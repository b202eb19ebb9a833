/*
 * Contract for reading level progress whole or by page, moving it as a raw string, and marking one
 * level completed.
 */
package dev.rennolor.level.repository

import dev.rennolor.level.model.Level

interface LevelRepository {
    fun countCompletedLevels(): Int

    fun getLevelsAtPage(page: Int): List<Level>

    fun getPagesCount(): Int

    fun getRawLevels(): String
    fun setRawLevels(levels: String)

    fun getLevels(): List<Level>

    suspend fun completeLevel(levelId: Int)
}
