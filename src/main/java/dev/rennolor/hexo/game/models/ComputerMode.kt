/*
 * Two named choices of computer play: basic and best.
 */
package dev.rennolor.hexo.game.models

enum class ComputerMode {
    basic,
    best
}
