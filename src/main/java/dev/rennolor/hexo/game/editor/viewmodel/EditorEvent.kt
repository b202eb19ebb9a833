/*
 * Defines the editor's input events as a sealed hierarchy, so a when over them can be exhaustive.
 */
package dev.rennolor.hexo.game.editor.viewmodel

import dev.rennolor.hexo.game.models.Hex

sealed class EditorEvent {
    /**
     * A plain class, so two loads compare by identity; rows may hold null entries.
     */
    class LoadHexagonsMap(val hexagons: List<List<Hex?>>) : EditorEvent()

    data class TapOnHex(val hex: Hex) : EditorEvent()

    object SwitchPlayer : EditorEvent()

    object HexSwitcher : EditorEvent()

    object Rotate90 : EditorEvent()

    object SaveLevel : EditorEvent()
}
