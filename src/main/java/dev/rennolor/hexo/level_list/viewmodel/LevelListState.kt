/*
 * Snapshot of the shown page: its id and its levels.
 */
package dev.rennolor.hexo.level_list.viewmodel

import dev.rennolor.level.model.Level

data class LevelListState(
    val pageId: Int,
    val pageItems: List<Level>,
)
