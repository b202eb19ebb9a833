/*
 * Holds one immutable snapshot of the editor: tool, hex grid, player, rotation flag.
 */
package dev.rennolor.hexo.game.editor.viewmodel

import dev.rennolor.hexo.game.editor.models.EditorTool
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.player.model.Player

/**
 * As a data class, copy() yields updated snapshots.
 */
data class EditorState(
    val currentTool: EditorTool,
    val hexagons: List<List<Hex?>>,
    val currentPlayer: Player,
    val rotate90: Boolean,
)
