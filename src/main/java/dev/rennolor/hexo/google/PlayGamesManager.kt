package dev.rennolor.hexo.google

import android.app.Activity

interface PlayGamesManager {
    /**
     * The signed-in player's id, or null when no player is signed in.
     */
    suspend fun playerId(): String?

    fun showPlayPopUp(activity: Activity)

    fun unlockAchievement(id: String)

    fun submitLeaderboard(id: String, score: Int)
}
