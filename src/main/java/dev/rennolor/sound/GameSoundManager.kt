/*
 * Contract for loading, playing and releasing the game's sound effects and background music.
 */
package dev.rennolor.sound

interface GameSoundManager {
    fun load()

    fun dispose()

    fun playPop()

    fun playJump()

    fun playWin()

    fun playGameOver()

    fun playRevert()

    fun playLevelSelected()

    fun playLevelLocked()

    fun playRestart()

    fun playComputerTurn()

    fun playMusic()

    fun pauseMusic()

    fun resumeMusic()
}
