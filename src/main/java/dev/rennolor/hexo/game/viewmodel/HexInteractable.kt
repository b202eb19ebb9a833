/*
 * Declares a single callback for a tap on a given hex.
 */
package dev.rennolor.hexo.game.viewmodel

import dev.rennolor.hexo.game.models.Hex

interface HexInteractable {
    fun tapOnHex(hex: Hex)
}
