package dev.rennolor.hexo.game.repository

import android.content.Context
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.models.LevelMap

/**
 * Reads res/raw/levels.txt once, line n being level n: "rotate90;achievement string name or
 * nothing;map", the map in the editor's save format, so map[y][x] is the cell at column x, row y.
 */
class LevelMapRepositoryImpl(private val context: Context) : LevelMapRepository {
    private val levels by lazy {
        context.resources.openRawResource(R.raw.levels).bufferedReader().readLines().map { line ->
            val (rotate, achievement, map) = line.split(';')
            LevelMap(
                map.removeSuffix("|").split('|').map { it.toCharArray() }.toTypedArray(),
                if (achievement.isEmpty()) {
                    0
                } else {
                    context.resources.getIdentifier(achievement, "string", context.packageName)
                },
                rotate.toBoolean(),
            )
        }
    }

    override fun getLevelMapOf(id: Int): LevelMap = levels[id]
}
