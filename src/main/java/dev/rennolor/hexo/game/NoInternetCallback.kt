/*
 * Resumes the music and shows a warning asking the player to check their internet.
 */
package dev.rennolor.hexo.game

import dev.rennolor.hexo.R
import dev.rennolor.hexo.ui.showWarning

class NoInternetCallback(
    private val activity: GameActivity
) : () -> Unit {
    override fun invoke() {
        activity.soundManager.resumeMusic()
        activity.showWarning(R.string.check_internet)
    }
}
