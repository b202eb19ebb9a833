/*
 * Covers background music and haptic feedback. The music test runs an activity under a live
 * ProcessLifecycleOwner and uses 10 s tracks, so each 10 s idle plays one track to its end. The
 * haptics test reads the shadow vibrator's last duration with feedback off and then on.
 */
package dev.rennolor.hexo.sound

import android.content.Context
import android.os.Vibrator
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.about.AboutActivity
import dev.rennolor.hexo.haptic.HapticFeedbackManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class SoundTest : AppTest() {
    @Test
    fun musicPausesInBackgroundResumesInForegroundAndAlternatesTracks() {
        // Each track lasts 10 s, matching the idle steps below, so each step ends one track and
        // starts the next.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // Android starts ProcessLifecycleOwner from the manifest's provider; Robolectric leaves that out.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val controller = Robolectric.buildActivity(AboutActivity::class.java).setup()
        idle()
        // The first track may be either one. The next is the other, and then the first comes back.
        val track = shadowOf(music()!!).sourceResId
        val tracks = (1..2).map {
            idle(10_000)
            shadowOf(music()!!).sourceResId
        }
        assertEquals(listOf(R.raw.music_1, R.raw.music_2), listOf(track, tracks[0]).sorted())
        assertEquals(track, tracks[1])

        assertTrue(music()!!.isPlaying)
        controller.pause().stop()
        // ProcessLifecycleOwner reports the move to the background only after a short delay, so
        // the test idles for 1 s.
        idle(1000)
        assertFalse(music()!!.isPlaying)
        controller.restart().resume()
        idle()
        assertTrue(music()!!.isPlaying)
        // Later tests' apps join the same ProcessLifecycleOwner: leave it in the background.
        controller.pause().stop()
        idle(1000)
    }

    @Test
    fun selectAndCopyVibrateOnlyWhenEnabled() {
        val vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        val haptics = get<HapticFeedbackManager>()
        get<PreferencesRepository>().setHapticFeedback(false)
        haptics.selectFeedback()
        haptics.copyFeedback(2)
        // The sleep gives any vibration made off the main thread time to happen before the check.
        Thread.sleep(200)
        assertEquals(0L, vibrator.milliseconds)

        get<PreferencesRepository>().setHapticFeedback(true)
        haptics.selectFeedback()
        // Select feedback vibrates for 10 ms at once.
        assertEquals(10L, vibrator.milliseconds)
        haptics.copyFeedback(2)
        // Copy feedback for 2 ends with a 15 ms vibration that comes later, so the test waits for
        // it.
        eventually { vibrator.milliseconds == 15L }
    }
}
