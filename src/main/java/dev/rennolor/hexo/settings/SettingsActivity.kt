/*
 * Settings screen with sound, music and haptic feedback switches, each seeded from stored
 * preferences. Each toggle sends an analytics event, stores the new value and marks the screen as
 * changed; the music switch also pauses or resumes playback. When the activity pauses after any
 * change, it starts a cloud save upload on the IO dispatcher.
 */
package dev.rennolor.hexo.settings

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.R
import dev.rennolor.hexo.cloud.CloudSaveManager
import dev.rennolor.sound.GameSoundManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class SettingsActivity : AppCompatActivity(R.layout.activity_settings) {
    private val analyticsManager: AnalyticsManager by inject()
    private val preferencesRepository: PreferencesRepository by inject()
    private val soundManager: GameSoundManager by inject()
    internal val cloudSaveManager: CloudSaveManager by inject()

    /**
     * Set by any switch toggle and never reset here, so every pause after the first change uploads
     * again.
     */
    private var changed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analyticsManager.sendEvent(Analytics.OpenSettings)

        val soundSwitch = findViewById<SwitchMaterial>(R.id.sounds)
        // Checked state is set before the listener is attached, so seeding the switch sends no
        // event and leaves changed false.
        soundSwitch.isChecked = preferencesRepository.isSoundEnabled()
        soundSwitch.setOnCheckedChangeListener { _, isChecked ->
            analyticsManager.sendEvent(Analytics.SoundChanged(isChecked))
            preferencesRepository.setSoundStatus(isChecked)
            changed = true
        }

        val musicSwitch = findViewById<SwitchMaterial>(R.id.music)
        musicSwitch.isChecked = preferencesRepository.isMusicEnabled()
        musicSwitch.setOnCheckedChangeListener { _, isChecked ->
            analyticsManager.sendEvent(Analytics.MusicChanged(isChecked))
            preferencesRepository.setMusicStatus(isChecked)
            changed = true

            // Playback follows the switch at once rather than waiting for the screen to close.
            if (isChecked) {
                soundManager.resumeMusic()
            } else {
                soundManager.pauseMusic()
            }
        }

        val hapticFeedbackSwitch = findViewById<SwitchMaterial>(R.id.hapticFeedback)
        hapticFeedbackSwitch.isChecked = preferencesRepository.isHapticFeedbackEnabled()
        hapticFeedbackSwitch.setOnCheckedChangeListener { _, isChecked ->
            analyticsManager.sendEvent(Analytics.HapticFeedbackChanged(isChecked))
            preferencesRepository.setHapticFeedback(isChecked)
            changed = true
        }

        val backButton = findViewById<ImageView>(R.id.back)
        // Closing the screen goes through onPause, which uploads if anything changed.
        backButton.setOnClickListener { finish() }
    }

    override fun onPause() {
        super.onPause()

        if (changed) {
            // GlobalScope is not tied to this activity, so the upload keeps running after
            // finish().
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    cloudSaveManager.uploadSave()
                }
            }
        }
    }
}
