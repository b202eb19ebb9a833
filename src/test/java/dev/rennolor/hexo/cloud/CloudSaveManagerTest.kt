/*
 * Checks the cloud save round trip against the app's own repositories. Each test sets local
 * values, then either uploads and compares the stored document with a CloudSave built by hand, or
 * writes a CloudSave into the document, fetches it and compares local() with an expected list.
 */
package dev.rennolor.hexo.cloud

import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.cloud.models.CloudSave
import dev.rennolor.hexo.cloud.models.toHashMap
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.sound.GameSoundManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.shadows.ShadowMediaPlayer

class CloudSaveManagerTest : AppTest() {
    private val prefs by lazy { get<PreferencesRepository>() }
    private val consumables by lazy { get<ConsumablesRepository>() }
    private val levels by lazy { get<LevelRepository>() }
    /**
     * Lazy, so the signed-in player's id is looked up only once a test uses the document.
     */
    private val document by lazy { cloudSave() }

    @Before
    fun mediaInfo() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }

    private fun isPlaying() = music()?.isPlaying

    // In CloudSave's order, then the completed levels and whether music plays.
    private fun local() = listOf(
        prefs.isSoundEnabled(), prefs.isMusicEnabled(), prefs.isHapticFeedbackEnabled(),
        get<PlayerRepository>().getMainPlayer().color, prefs.getUserSymbol(),
        consumables.showAds(), consumables.showRewardedAds(), consumables.getRevertCount(),
        consumables.getExtraUnlockedLevels(), consumables.showUnlockLevelButton(),
        levels.getLevels().filter { it.completed != 0 }.map { it.id }, isPlaying(),
    )

    /**
     * Writes the save as the cloud document under its id, then runs the fetch and blocks until it
     * ends.
     */
    private fun fetch(save: CloudSave) {
        document.set(save.toHashMap(document.id))
        runBlocking { get<CloudSaveManager>().fetchSave() }
    }

    @Test
    fun uploadHoldsSettingsLookConsumablesAndProgress() {
        prefs.setSoundStatus(false)
        prefs.setHapticFeedback(false)
        get<PlayerRepository>().setMainColor(R.color.player3)
        prefs.setUserSymbol(R.drawable.badge2)
        consumables.updateAds(false)
        consumables.setReverts(7)
        consumables.addExtraUnlockedLevels()
        consumables.enableUnlockLevelButton()
        runBlocking {
            levels.completeLevel(4)
            get<CloudSaveManager>().uploadSave()
        }
        // Flags are stored as 0 or 1: sound, music and haptics give 0, 1, 0, ads 0 and rewarded
        // ads 1, then 7 reverts, 1 extra level and 1 for the unlock button.
        assertEquals(
            CloudSave(0, 1, 0, R.color.player3, R.drawable.badge2, 0, 1, 7, 1, 1, levels.getRawLevels()).toHashMap(document.id),
            document.get().result.data,
        )
    }

    @Test
    fun fetchOverwritesSettingsKeepsLargerCountersAppliesKnownLookAndMoreLevelsOncePerMinute() {
        get<GameSoundManager>().playMusic()
        consumables.setReverts(5)
        consumables.setExtraUnlockedLevels(2)
        runBlocking { (0..1).forEach { levels.completeLevel(it) } }
        // Local values before this fetch: reverts 5, extras 2, levels 0 and 1 completed, music
        // playing.
        fetch(CloudSave(0, 0, 0, R.color.player4, R.drawable.badge3, 0, 0, 3, 4, 1, "{\"levels\":[0,1,2]}"))
        // Settings and ads take the cloud's 0s and the known colour and symbol apply. Reverts keep
        // the larger 5, extras take the larger 4, the levels become the cloud's three, and the
        // music stops.
        val merged = listOf(false, false, false, R.color.player4, R.drawable.badge3, false, false, 5, 4, true, listOf(0, 1, 2), false)
        assertEquals(merged, local())
        // A second fetch within the minute changes nothing, though every value in it differs.
        fetch(CloudSave(1, 1, 1, R.color.player1, 0, 1, 1, 9, 9, 1, "{\"levels\":[0,1,2,3]}"))
        assertEquals(merged, local())
    }

    @Test
    fun fetchIgnoresUnknownLookLowerCountersAndFewerLevelsAndNeverHidesTheUnlockButton() {
        prefs.setMusicStatus(false)
        get<PlayerRepository>().setMainColor(R.color.player3)
        prefs.setUserSymbol(R.drawable.badge2)
        consumables.enableUnlockLevelButton()
        runBlocking { (0..1).forEach { levels.completeLevel(it) } }
        // R.string.red is no player colour and 12345 no symbol, so both are ignored. The larger 9
        // reverts win, while -2 extras lose to 0. An unlock flag of 0 is ignored, one level does
        // not replace two, and the music turns on and plays.
        fetch(CloudSave(1, 1, 1, R.string.red, 12345, 1, 1, 9, -2, 0, "{\"levels\":[5]}"))
        assertEquals(
            listOf(true, true, true, R.color.player3, R.drawable.badge2, true, true, 9, 0, true, listOf(0, 1), true),
            local(),
        )
    }
}
