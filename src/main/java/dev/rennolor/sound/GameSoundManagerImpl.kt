/*
 * Plays short effects through a shared sound pool and background music through a single media
 * player, each gated by the user's sound or music preference. Effects are loaded into the pool on
 * demand and mapped from fixed keys to pool ids, and dispose unloads them so a later play loads
 * them again. Music starts on a random track, then switches to the other track each time one
 * finishes, and pause and resume act on the current player.
 */
package dev.rennolor.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.util.SparseIntArray
import androidx.core.util.forEach
import dev.rennolor.core.preferences.PreferencesRepository

/**
 * Manage the sound effects and background sound across the app.
 */
class GameSoundManagerImpl(
    private val context: Context,
    private val preferencesRepository: PreferencesRepository,
) : GameSoundManager {
    /**
     * Maps each effect key to the id returned by the pool; null means nothing is loaded.
     */
    private var loadedSounds: SparseIntArray? = null

    /**
     * The current music player; it is kept while paused so start resumes from the paused position.
     */
    private var music: MediaPlayer? = null

    private val musicList = listOf(
        R.raw.music_1,
        R.raw.music_2,
    )

    /**
     * Built on first use by load or play; on API 29 and later other apps are allowed to capture
     * its audio.
     */
    private val soundPool: SoundPool by lazy {
        val attrBuilder: AudioAttributes.Builder = AudioAttributes.Builder()
        attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        attrBuilder.setUsage(AudioAttributes.USAGE_GAME)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            attrBuilder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL)
        }
        val attr: AudioAttributes = attrBuilder.build()

        // Up to 10 effects can sound at once.
        SoundPool.Builder()
            .setMaxStreams(10)
            .setAudioAttributes(attr)
            .build()
    }

    /**
     * Effect keys from the companion object paired with raw resources; the keys are also the
     * lookup keys in the loaded map.
     */
    private val sounds = mapOf(
        POP_1 to R.raw.pop1,
        CPU_1 to R.raw.cpu1,
        CPU_2 to R.raw.cpu2,
        CPU_3 to R.raw.cpu3,
        CPU_4 to R.raw.cpu4,
        CPU_5 to R.raw.cpu5,
        JUMP to R.raw.jump,
        WIN to R.raw.win,
        GAME_OVER to R.raw.game_over,
        REVERT to R.raw.reverse,
        SELECTED to R.raw.select,
        DENIED to R.raw.denied,
        RESTART to R.raw.restart,
        POP_2 to R.raw.pop2,
    )

    override fun load() {
        // Loads nothing when sounds are already loaded or turned off, so repeated calls are cheap.
        if (loadedSounds == null && preferencesRepository.isSoundEnabled()) {
            loadedSounds = SparseIntArray().apply {
                sounds.forEach { (k, v) ->
                    put(k, soundPool.load(context, v, 1))
                }
            }
            loadedSounds = SparseIntArray().apply {
                sounds.forEach { (k, v) ->
                    put(k, soundPool.load(context, v, 1))
                }
            }
        }
    }

    override fun dispose() {
        // Unloads every loaded effect from the pool, then clears the map so the next play or load
        // starts afresh.
        loadedSounds?.let { map: SparseIntArray ->
            map.forEach { _, soundId ->
                soundPool.unload(soundId)
            }
        }
        loadedSounds = null
    }

    override fun playPop() {
        // Picks one of the two pop effects at random on each call.
        playSound(listOf(POP_1, POP_2).random())
    }

    override fun playJump() {
        playSound(JUMP)
    }

    override fun playWin() {
        playSound(WIN)
    }

    override fun playGameOver() {
        playSound(GAME_OVER)
    }

    override fun playRevert() {
        playSound(REVERT)
    }

    override fun playLevelSelected() {
        playSound(SELECTED)
    }

    override fun playLevelLocked() {
        playSound(DENIED)
    }

    override fun playRestart() {
        playSound(RESTART)
    }

    override fun playComputerTurn() {
        playSound(listOf(CPU_1, CPU_2, CPU_3, CPU_4, CPU_5).random())
    }

    override fun playMusic() {
        // Restarts an existing player instead of creating a new one; only without a player does it
        // choose a random track.
        val currentMusic = music
        if (currentMusic != null) {
            currentMusic.start()
        } else {
            playMusic(musicList.random())
        }
    }

    private fun playSound(id: Int) {
        if (preferencesRepository.isSoundEnabled()) {
            // Loads lazily so effects can play even if load was never called or dispose ran
            // earlier.
            if (loadedSounds == null) {
                load()
            }
            // Returns quietly when the key has no loaded id; otherwise plays at half volume on
            // both channels, priority 1, no loop and normal rate.
            soundPool.play(loadedSounds?.get(id) ?: return, 0.5f, 0.5f, 1, 0, 1f)
        }
    }

    private fun playMusic(sound: Int) {
        if (preferencesRepository.isMusicEnabled()) {
            // Stops and releases any previous player before creating the next, so at most one
            // music player is held.
            music?.let {
                it.stop()
                it.release()
            }

            music = MediaPlayer.create(context, sound)
            // If the player cannot be created it is null and nothing starts.
            music?.apply {
                setVolume(0.5f, 0.5f)
                setOnCompletionListener {
                    // Picks the first track that differs from the one that just ended, so with two
                    // tracks they alternate: music_1, then music_2, then music_1 again.
                    playMusic(musicList.first { music -> music != sound })
                }
                start()
            }
        }
    }

    override fun pauseMusic() {
        music?.pause()
    }

    override fun resumeMusic() {
        // Acts only when music is enabled and not already playing; without a player it starts a
        // random track through playMusic.
        if (preferencesRepository.isMusicEnabled() && (music?.isPlaying != true)) {
            if (music == null) {
                playMusic()
            } else {
                music?.start()
            }
        }
    }

    /**
     * Keys run from 1 to 14, with the second pop sound added last as 14.
     */
    companion object {
        const val POP_1 = 1
        const val POP_2 = 14

        const val CPU_1 = 2
        const val CPU_2 = 3
        const val CPU_3 = 4
        const val CPU_4 = 5
        const val CPU_5 = 6

        const val JUMP = 7
        const val WIN = 8
        const val GAME_OVER = 9
        const val REVERT = 10
        const val SELECTED = 11
        const val DENIED = 12
        const val RESTART = 13
    }
}
