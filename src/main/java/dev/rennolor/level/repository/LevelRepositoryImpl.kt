/*
 * Keeps all level progress in an in-memory list, loaded from persistence at construction and
 * written back after each change. Storage holds one JSON object whose array lists the ids of
 * completed levels, and parsing rebuilds a full list of levels from it. Pages, counts and the
 * returned list all read the same in-memory list, so later changes show through to callers holding
 * it.
 */
package dev.rennolor.level.repository

import dev.rennolor.core.persistence.PersistenceManager
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.level.model.Level
import org.json.JSONArray
import org.json.JSONObject

class LevelRepositoryImpl(
    private val persistenceManager: PersistenceManager,
    private val consumablesRepository: ConsumablesRepository,
) : LevelRepository {
    /**
     * Backing list, indexed by level id, since parsing adds ids in order starting at 0.
     */
    private val levels = mutableListOf<Level>()

    init {
        levels.addAll(fetchLevels())
    }

    private fun parseRawLevels(rawLevels: String): List<Level> {
        // With 8 pages and packs of 16, this is (8 + 1) * 16 = 144 levels, ids 0 to 143.
        val maxLevels = (getPagesCount() + 1) * LEVEL_PACK_SIZE
        val maxRange = 0 until maxLevels
        return try {
            val levels = mutableListOf<Level>()
            val json = JSONObject(rawLevels)
            val completedLevels = json.getJSONArray(LEVELS_KEY)
            val completedIds = (0 until completedLevels.length()).map {
                completedLevels.get(it)
            }

            // Each id in range becomes a level, and it is marked completed with value 1 only when
            // its id appears in the stored array; ids stored outside the range are dropped.
            maxRange.forEach { levelId ->
                if (!completedIds.contains(levelId)) {
                    levels.add(Level(levelId, 0))
                } else {
                    levels.add(Level(levelId, 1, false))
                }
            }

            levels
        } catch (e: Throwable) {
            // Any parse failure, such as the empty string used when nothing is stored, yields all
            // 144 levels uncompleted.
            maxRange.map { Level(it, 0) }.toMutableList()
        }.take(maxRange.count())
    }

    private fun fetchLevels(): List<Level> {
        val rawLevels = persistenceManager.getString(LEVELS_KEY) ?: ""
        return parseRawLevels(rawLevels)
    }

    override fun countCompletedLevels(): Int {
        // When rewarded ads are not shown, every level counts as completed, so the result is the
        // full list size.
        return if (consumablesRepository.showRewardedAds()) {
            levels.count { it.completed != 0 }
        } else {
            levels.size
        }
    }

    /**
     * Rewrites the whole stored value from the in-memory list, listing only the ids of completed
     * levels.
     */
    private fun syncWriteLevels() {
        val completedLevels = JSONArray()

        levels.filter {
            it.completed != 0
        }.map {
            it.id
        }.forEach {
            completedLevels.put(it)
        }

        JSONObject().apply {
            put(LEVELS_KEY, completedLevels)
        }.also { json ->
            val rawLevels = json.toString(0)
            persistenceManager.putString(LEVELS_KEY, rawLevels)
        }
    }

    override fun getLevelsAtPage(page: Int): List<Level> {
        // Page 1 skips the first 16 levels and returns ids 16 to 31; a page past the end gives an
        // empty list.
        return getLevels()
            .drop(page * LEVEL_PACK_SIZE)
            .take(LEVEL_PACK_SIZE)
    }

    override suspend fun completeLevel(levelId: Int) {
        // The id is used as a list index, so it must lie in 0 until 144 or the call throws before
        // anything is written.
        levels[levelId] = levels[levelId].copy(completed = 1)
        syncWriteLevels()
    }

    override fun getPagesCount(): Int {
        return 8
    }

    override fun getRawLevels(): String {
        return persistenceManager.getString(LEVELS_KEY) ?: ""
    }

    /**
     * The incoming string is accepted only if it marks strictly more levels completed than the
     * stored one; equal or fewer are ignored, and text that cannot be parsed counts as zero
     * completed, so it is never stored.
     */
    override fun setRawLevels(levels: String) {
        val currentCompletedLevels = fetchLevels()
        val currentCompletedCount = currentCompletedLevels.count { it.completed != 0 }

        val newCompletedLevels = parseRawLevels(levels)
        val newCompletedCount = newCompletedLevels.count { it.completed != 0 }

        if (newCompletedCount > currentCompletedCount) {
            // Stores the string as given, then rebuilds the in-memory list by parsing it back from
            // persistence.
            persistenceManager.putString(LEVELS_KEY, levels)
            this.levels.clear()
            this.levels.addAll(fetchLevels())
        }
    }

    override fun getLevels(): List<Level> {
        return levels
    }

    companion object {
        private const val LEVELS_KEY = "levels"
        private const val LEVEL_PACK_SIZE = 16
    }
}
