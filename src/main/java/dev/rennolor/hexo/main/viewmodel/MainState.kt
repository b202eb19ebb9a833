/*
 * Immutable snapshot of the main screen: unlock-button visibility, page count and the page to
 * start on.
 */
package dev.rennolor.hexo.main.viewmodel

data class MainState(
    val showUnlockLevel: Boolean,
    val pages: Int,
    val initialPageId: Int,
)
