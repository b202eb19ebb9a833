/*
 * Lists the two tools the editor state can hold as current.
 */
package dev.rennolor.hexo.game.editor.models

enum class EditorTool {
    Switcher,
    PlayerSelector,
}
