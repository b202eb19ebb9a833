package dev.rennolor.hexo

import android.media.MediaPlayer
import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.sound.GameSoundManager
import dev.rennolor.sound.GameSoundManagerImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.time.Duration

/**
 * Runs a test in the app as Android starts it: HexoApplication (with Koin) from the manifest.
 * Robolectric makes the application again for each test while Koin's context lives on, so Koin
 * stops after each one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {
    @After
    fun stopApp() {
        stopKoin()
        Timber.uprootAll()
    }

    /** Runs what the main thread has due within the next [millis]. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Waits for work on other threads (cloud uploads), running the main thread meanwhile. */
    fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + TIMEOUT
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            idle(10)
            Thread.sleep(10)
        }
    }

    /** The music player GameSoundManagerImpl keeps to itself, if it made one. */
    fun music() = GameSoundManagerImpl::class.java.getDeclaredField("music")
        .apply { isAccessible = true }.get(get<GameSoundManager>()) as MediaPlayer?

    /** The signed-in player's save in the cloud database stand-in. */
    fun cloudSave() = FirebaseFirestore.getInstance().collection("saves")
        .document(runBlocking { get<PlayGamesManager>().playerId()!! })

    companion object {
        private const val TIMEOUT = 5000L
    }
}
