/*
 * Mirrors local game state to one Firestore document per Play Games player id, and restores it
 * from there. The state covers sound, music and haptic settings, ad flags, consumable counts,
 * level progress, and the main player's color and badge. uploadSave takes a snapshot with
 * getCloudSave and writes it. fetchSave reads the document, converts it, and hands it to syncSave,
 * which merges it into local state. Both calls do nothing without a player id, and both block on
 * Firestore tasks on the IO dispatcher. Only fetchSave is throttled, through lastSync.
 */
package dev.rennolor.hexo.cloud

import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.cloud.models.CloudSave
import dev.rennolor.hexo.cloud.models.toCloudSave
import dev.rennolor.hexo.cloud.models.toHashMap
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.hexo.player.repository.BadgeRepository
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.service.CrashReporter
import dev.rennolor.sound.GameSoundManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

import kotlin.math.max

class CloudSaveManagerImpl(private val preferencesRepository: PreferencesRepository,
                           private val consumablesRepository: ConsumablesRepository,
                           private val levelRepository: LevelRepository,
                           private val playerRepository: PlayerRepository,
                           private val badgeRepository: BadgeRepository,
                           private val playGamesManager: PlayGamesManager,
                           private val soundManager: GameSoundManager,
                           private val crashReporter: CrashReporter) : CloudSaveManager {

    /**
     * Wall-clock millis of the last fetch attempt. Starting at 0 lets the first fetchSave through.
     */
    private var lastSync = 0L

    companion object {
        /**
         * Firestore collection whose documents are keyed by player id.
         */
        const val SAVES = "saves"
    }

    /**
     * Resolved on first use, so no Firestore instance is requested until an upload runs.
     */
    private val db : FirebaseFirestore by lazy {
        Firebase.firestore
    }

    override suspend fun uploadSave() {
        val playerId = playGamesManager.playerId()

        // Without a player id there is no document key, so the upload is skipped silently.
        playerId?.let {
            // Tasks.await blocks its thread and throws if called on the main thread, so the whole
            // write runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                FirebaseFirestore.setLoggingEnabled(false)

                // Built outside the try, so an exception from a repository read reaches the caller
                // instead of the crash reporter.
                val hashMap = getCloudSave().toHashMap(playerId)
                try {
                    // Waits for the write to finish. The listeners only log, and set replaces the
                    // whole document with this map.
                    Tasks.await(
                        db.collection(SAVES)
                            .document(playerId)
                            .set(hashMap)
                            .addOnCompleteListener {
                                Timber.v("Cloud storage complete")
                            }
                            .addOnCanceledListener {
                                Timber.v("Cloud storage canceled")
                            }
                            .addOnFailureListener { error ->
                                Timber.e(error, "Cloud storage error")
                            }
                            .addOnSuccessListener {
                                Timber.v("Cloud storage success")
                            }
                    )
                } catch (e: Exception) {
                    // Failures are reported only when the exception has a message, and the caller
                    // returns normally either way.
                    e.message?.let { crashReporter.log(it) }
                }
            }
        }
    }

    override suspend fun fetchSave() {
        val playerId = playGamesManager.playerId()
        val now = System.currentTimeMillis()
        val oneMinute = 60 * 1000

        // Fetch from the cloud at most once per minute.
        if (playerId != null && now - lastSync > oneMinute) {
            // Stamped before the request, so a failed or empty fetch still blocks retries. For
            // example, after a fetch at 100000, a call at 160000 (difference 60000, not greater)
            // is skipped, while one at 160001 runs.
            lastSync = System.currentTimeMillis()
            // Errors from the IO block, including Tasks.await failures, are caught here and only
            // logged.
            try {
                withContext(Dispatchers.IO) {
                    val save = Tasks.await(
                        db.collection(SAVES)
                            .document(playerId)
                            .get()
                    )

                    // A missing document, or data that toCloudSave maps to null, leaves local
                    // state untouched.
                    save.data?.let { data ->
                        data.toCloudSave()?.let {
                            syncSave(it)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Fail to load save on cloud")
            }
        }
    }

    /**
     * Applies cloud values over local ones. Any nonzero int counts as true, and the counters are
     * merged by taking the maximum so they never drop.
     */
    private fun syncSave(cloudSave: CloudSave) {
        preferencesRepository.setSoundStatus(cloudSave.sounds != 0)
        preferencesRepository.setMusicStatus(cloudSave.music != 0)
        preferencesRepository.setHapticFeedback(cloudSave.vibrate != 0)

        // An unknown color or badge keeps the local choice instead of storing an invalid value.
        if (playerRepository.allPlayerColors.contains(cloudSave.hexColor)) {
            preferencesRepository.setUserColor(cloudSave.hexColor)
        }

        if (badgeRepository.badges.contains(cloudSave.hexSymbol)) {
            preferencesRepository.setUserSymbol(cloudSave.hexSymbol)
        }

        consumablesRepository.updateAds(cloudSave.showAds != 0)
        consumablesRepository.updateRewardedAds(cloudSave.showRewardAds != 0)

        // A negative cloud value is clamped to 0, then the larger count wins. For example, cloud
        // -3 and local 2 give 2, while cloud 5 and local 2 give 5.
        consumablesRepository.setExtraUnlockedLevels(
            max(
                cloudSave.extraUnlockedLevels.coerceAtLeast(0),
                consumablesRepository.getExtraUnlockedLevels()
            )
        )

        // Same maximum merge without clamping: cloud 4 and local 7 keep 7.
        consumablesRepository.setReverts(max(cloudSave.revertCount, consumablesRepository.getRevertCount()))

        // The button is only ever enabled here. A zero in the cloud never disables it locally.
        if (cloudSave.showUnlockButton != 0) {
            consumablesRepository.enableUnlockLevelButton()
        }

        // A blank cloud level string never overwrites local level progress.
        if (cloudSave.save.isNotBlank()) {
            levelRepository.setRawLevels(cloudSave.save)
        }

        // Brings current playback in line with the music flag just stored.
        if (cloudSave.music != 0) {
            soundManager.resumeMusic()
        } else {
            soundManager.pauseMusic()
        }
    }

    /**
     * Reads every synced value from local repositories. Booleans become 1 or 0, which matches
     * syncSave's nonzero checks.
     */
    private fun getCloudSave(): CloudSave {
        val sounds = preferencesRepository.isSoundEnabled().toInt()
        val music = preferencesRepository.isMusicEnabled().toInt()
        val vibrate = preferencesRepository.isHapticFeedbackEnabled().toInt()
        val showAds = consumablesRepository.showAds().toInt()
        val showRewardAds = consumablesRepository.showRewardedAds().toInt()
        val revertCount = consumablesRepository.getRevertCount()
        val extraUnlockedLevels = consumablesRepository.getExtraUnlockedLevels()
        val showUnlockButton = consumablesRepository.showUnlockLevelButton().toInt()
        val save = levelRepository.getRawLevels()
        val hexColor = playerRepository.getMainPlayer().color
        val hexSymbol = playerRepository.getMainPlayer().badge

        // The arguments are positional, so their order must match the CloudSave constructor.
        return CloudSave(
            sounds, music, vibrate, hexColor, hexSymbol, showAds, showRewardAds, revertCount,
            extraUnlockedLevels, showUnlockButton, save
        )
    }

    private fun Boolean.toInt(): Int {
        return if (this) 1 else 0
    }
}
