/*
 * Checks that the settings screen's three switches write to PreferencesRepository and that the
 * music switch stops and restarts the playing track. It also checks that pausing the screen
 * uploads the switch values to the cloud save.
 */
package dev.rennolor.hexo.settings

import android.view.View
import android.widget.CompoundButton
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.sound.GameSoundManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer

class SettingsActivityTest : AppTest() {
    @Test
    fun switchesAreStoredMusicFollowsAndLeavingUploads() {
        // Each track is 600 s long, so it cannot end during the test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        get<GameSoundManager>().playMusic()
        // The player that music() returns after playMusic is the one checked after each switch.
        val music = music()!!
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val prefs = get<PreferencesRepository>()
        listOf(R.id.sounds, R.id.music, R.id.hapticFeedback).forEach {
            // All three switches start on, and one click each turns them off.
            controller.get().findViewById<CompoundButton>(it).apply { assertTrue(isChecked) }.performClick()
        }
        assertEquals(listOf(false, false, false), prefs.run { listOf(isSoundEnabled(), isMusicEnabled(), isHapticFeedbackEnabled()) })
        assertFalse(music.isPlaying)
        controller.get().findViewById<View>(R.id.music).performClick()
        assertTrue(prefs.isMusicEnabled() && music.isPlaying)

        controller.pause()
        eventually {
            // Values are stored as "0" or "1" under the keys sounds, music and vibrate. Only music
            // was turned back on.
            cloudSave().get().result.data
                ?.let { listOf(it["sounds"], it["music"], it["vibrate"]) == listOf("0", "1", "0") } == true
        }
    }
}
