/*
 * Sealed set of level-list events for loading a page, selecting a level or the tutorial, shaking a
 * level, showing a locked toast and opening the game.
 */
package dev.rennolor.hexo.level_list.viewmodel

import dev.rennolor.level.model.Level

sealed class LevelListEvent {
    data class LoadPage(val pageId: Int) : LevelListEvent()

    object SelectTutorialLevel : LevelListEvent()
    data class SelectLevelEvent(val level: Level) : LevelListEvent()

    data class ShakeLevel(val levelId: Int) : LevelListEvent()
    object ShowLockedToast : LevelListEvent()

    data class OpenGameActivity(val levelId: Int) : LevelListEvent()
    object OpenGameActivityAsTutorial : LevelListEvent()
}
