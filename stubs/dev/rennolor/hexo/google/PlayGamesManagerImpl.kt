// Stands in for Play Games sign-in, achievements and leaderboards (not served here): one local
// player, always signed in, whose id, achievements and best scores are kept on the device.
package dev.rennolor.hexo.google

import android.app.Activity
import android.content.Context
import dev.rennolor.service.CrashReporter
import java.util.UUID

class PlayGamesManagerImpl(
    context: Context,
    private val crashReporter: CrashReporter,
) : PlayGamesManager {
    private val prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE)

    /**
     * Made once, on first use, and kept.
     */
    private val id by lazy {
        prefs.getString(PLAYER_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(PLAYER_ID, it).apply() }
    }

    override suspend fun playerId(): String = id

    override fun showPlayPopUp(activity: Activity) {
        crashReporter.log("Signed in as local player $id")
    }

    override fun unlockAchievement(id: String) {
        prefs.edit().putBoolean("achievement_$id", true).apply()
        crashReporter.log("Achievement unlocked: $id")
    }

    override fun submitLeaderboard(id: String, score: Int) {
        val best = maxOf(score, prefs.getInt("leaderboard_$id", 0))
        prefs.edit().putInt("leaderboard_$id", best).apply()
        crashReporter.log("Leaderboard $id: $score (best $best)")
    }

    companion object {
        private const val PLAYER_ID = "player_id"
    }
}
