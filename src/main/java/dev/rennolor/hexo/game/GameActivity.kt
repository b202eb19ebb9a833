/*
 * Hosts one game level. It reads the level id from the launching intent, loads a tutorial or a
 * regular level through helper functions, and swaps a tagged GameFragment into the level
 * container. While the activity is created, it collects the view model's state and side-effect
 * flows into collector objects built around this activity, and it exposes small hooks (ad
 * callbacks, undo, next level, restart). On creation it may show an interstitial ad or request a
 * store review. On resume it relaunches itself if the player's color or symbol changed, and on
 * pause it uploads the save in the background.
 */
package dev.rennolor.hexo.game

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import dev.rennolor.ads.AdsManager
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.R
import dev.rennolor.hexo.cloud.CloudSaveManager
import dev.rennolor.hexo.game.viewmodel.GameViewModel
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.hexo.google.PlayStoreReviewManager
import dev.rennolor.hexo.main.MainActivity
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.hexo.rollout.FeatureFlagManager
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.sound.GameSoundManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class GameActivity : AppCompatActivity(R.layout.activity_game) {
    val viewModel: GameViewModel by viewModel()

    val analyticsManager: AnalyticsManager by inject()
    val adsManager: AdsManager by inject()
    val consumablesRepository: ConsumablesRepository by inject()
    val soundManager: GameSoundManager by inject()
    private val playGamesManager: PlayGamesManager by inject()
    val playStoreManager: PlayStoreReviewManager by inject()
    val featureFlagManager: FeatureFlagManager by inject()
    private val playerRepository: PlayerRepository by inject()
    private val preferencesRepository: PreferencesRepository by inject()
    val cloudSaveManager: CloudSaveManager by inject()
    val levelRepository: LevelRepository by inject()

    var warning: Snackbar? = null

    // The callbacks the ads and the collectors hand on.
    internal val interLevelAdClosed = AdInterstitialCallback(this)
    internal val rewardedAdGranted = AdRewardCallback(this)
    internal val rewardedAdFailed = NoInternetCallback(this)

    /**
     * Property initializers run when the activity is constructed, before onCreate, so these two
     * values are a snapshot of the color and symbol at creation; onResume compares against them to
     * detect a change made elsewhere.
     */
    private val playerColor = playerRepository.getMainPlayer().color
    private val playerSymbol = preferencesRepository.getUserSymbol()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        playGamesManager.showPlayPopUp(this)
        window.statusBarColor = Color.TRANSPARENT

        // Sounds are loaded before the level is requested and music starts only after handleIntent
        // has dispatched the load.
        soundManager.load()
        handleIntent(intent)
        soundManager.playMusic()

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.restart).setOnClickListener {
            lifecycleScope.launch {
                restartGame(this@GameActivity)
            }
        }

        // The ad flag is cleared before the ad is shown, so the next game will not show one again
        // even if this ad never completes. Music is paused first and resumed only in the ad
        // callback.
        if (consumablesRepository.showAdOnNextGame() && featureFlagManager.useInterstitialAd) {
            consumablesRepository.setAdOnNextGame(false)
            soundManager.pauseMusic()
            adsManager.showInterstitialAd(this, {
                analyticsManager.sendEvent(Analytics.AdInterstitial)
                soundManager.resumeMusic()
            })
        } else if (viewModel.singleState().levelId > 5) {
            playStoreManager.tryRequestReview(this)
        }

        consumablesRepository.enableUnlockLevelButton()

        // The state and side-effect flows are collected in separate coroutines, so they run
        // concurrently; launchWhenCreated suspends each collection while the lifecycle is below
        // CREATED.
        lifecycleScope.launchWhenCreated {
            viewModel.observeState()
                .collect(
                    GameStateCollector(this@GameActivity)
                )
        }

        lifecycleScope.launchWhenCreated {
            viewModel.observeSideEffect()
                .collect(
                    GameEventCollector(this@GameActivity)
                )
        }
    }

    override fun onResume() {
        super.onResume()

        // Reload the game when the player's color or symbol changed meanwhile;
        // a won level moves on to the next one.
        if (playerRepository.getMainPlayer().color != playerColor ||
            preferencesRepository.getUserSymbol() != playerSymbol
        ) {
            // Both branches relaunch the same intent, and only a win changes it. For example,
            // winning level 3 relaunches with level 4. A missing extra reads as -1, so a win would
            // then relaunch with 0, the tutorial.
            val state = viewModel.singleState()
            val isUserWinner = state.winner == state.humanPlayer

            intent.getIntExtra(LEVEL_ID, -1).also {
                finish()
                if (isUserWinner) {
                    (it + 1).also { level ->
                        intent.putExtra(LEVEL_ID, level)
                    }
                    startActivity(intent)
                } else {
                    startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        analyticsManager.sendEvent(Analytics.QuitGameScreen)
    }

    override fun onPause() {
        super.onPause()
        // GlobalScope keeps the upload running after the activity is destroyed, which
        // lifecycleScope would cancel. The work runs on the IO dispatcher.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                uploadSaveOnPause()
            }
        }
    }

    /**
     * An already running instance that receives a new intent reloads the level through the same
     * path as onCreate.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Nothing is loaded when the view model already holds this level id, for example after a
     * configuration change where the view model survived. A missing extra gives -1, which is
     * reported and sends the player back to the main screen. A value of 0 loads the tutorial, and
     * any positive id loads that level.
     */
    private fun handleIntent(intent: Intent) {
        val levelId = intent.getIntExtra(LEVEL_ID, -1)

        if (viewModel.singleState().levelId != levelId) {
            when {
                levelId < 0 -> {
                    analyticsManager.sendEvent(
                        Analytics.GenericEvent(
                            "Fail to Load Level",
                            mapOf(
                                "levelId" to levelId.toString()
                            )
                        )
                    )
                    backToMainActivity()
                }
                levelId == 0 -> {
                    findViewById<TextView>(R.id.levelName).text = getString(R.string.tutorial)
                    lifecycleScope.launchWhenCreated {
                        withContext(Dispatchers.Main) {
                            loadTutorialLevel(this@GameActivity, levelId)
                        }
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.levelName).text =
                        getString(R.string.level_name, levelId)
                    lifecycleScope.launchWhenCreated {
                        withContext(Dispatchers.Main) {
                            loadLevel(this@GameActivity, levelId)
                        }
                    }
                }
            }
        }
    }

    /**
     * With force, any fragment tagged GameFragment.TAG is removed first. A new fragment is
     * committed only if the activity is not finishing and no tagged fragment is found. The method
     * returns true when it commits one, false otherwise. commitAllowingStateLoss avoids an
     * exception when the commit comes after the state has been saved.
     */
    fun loadFragment(levelId: Int, isTutorial: Boolean, force: Boolean = false): Boolean {
        if (!isFinishing && force) {
            supportFragmentManager.findFragmentByTag(GameFragment.TAG)?.also {
                supportFragmentManager.beginTransaction().apply {
                    remove(it)
                    commitAllowingStateLoss()
                }
            }
        }

        return if (!isFinishing && supportFragmentManager.findFragmentByTag(GameFragment.TAG) == null) {
            findViewById<TextView>(R.id.loadingLabel).visibility = View.GONE

            supportFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                replace(
                    R.id.level_container,
                    GameFragment.newInstance(levelId, isTutorial),
                    GameFragment.TAG
                )
                commitAllowingStateLoss()
            }

            findViewById<TextView>(R.id.loadingLabel).visibility = View.GONE
            true
        } else {
            false
        }
    }

    /**
     * Confirming launches the restart event in lifecycleScope, and cancel only dismisses. The
     * restart button in onCreate calls restartGame directly and does not use this dialog.
     */
    fun showRestartDialog() {
        MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.restart)
            setMessage(R.string.are_you_sure)
            setPositiveButton(R.string.yes) { _, _ ->
                lifecycleScope.launch {
                    sendRestartEvent()
                }
            }
            setNegativeButton(R.string.cancel, null)
            show()
        }
    }

    /**
     * The default back behavior is never invoked. Back always ends by opening MainActivity and
     * finishing, after confirmation if a game is in progress.
     */
    override fun onBackPressed() {
        confirmAndThen {
            backToMainActivity()
        }
    }

    /**
     * Each call builds a new action or callback result bound to this activity, rather than a
     * cached one.
     */
    internal fun skipLevelAdGranted() = UnlockNextLevelAction(this)

    internal fun skipLevelAdFailed() = ShowErrorWarningAction(this)

    internal suspend fun undoBlock() = sendRevertTurn(this)

    internal suspend fun nextLevelBlock() = sendNextLevel(this)

    internal suspend fun tryAgainBlock() = sendRestart(this)

    /**
     * MainActivity is started before this activity finishes.
     */
    fun backToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Does nothing when the state has no winner. The work is posted to the winner message view so
     * it runs after layout, when the widths and positions it reads are measured.
     */
    fun showKonfetti() {
        viewModel.singleState().winner?.also { player ->

            findViewById<TextView>(R.id.winnerMessage).post {
                // Confetti in a darker shade of the winner's color.
                val colorCode = ContextCompat.getColor(applicationContext, player.color)
                // Each channel is scaled by 0.8 and truncated, and alpha is forced opaque. For
                // example, a red channel of 200 becomes 160.
                val color = Color.argb(
                    255,
                    (Color.red(colorCode) * 0.8).toInt(),
                    (Color.green(colorCode) * 0.8).toInt(),
                    (Color.blue(colorCode) * 0.8).toInt()
                )
                // Particles come from a box 200 px wide centered horizontally, spanning 40% to 60%
                // of the winner message's height below its top. They fly in all directions, fade
                // within 2 seconds, and 100 are emitted in one burst.
                findViewById<KonfettiView>(R.id.viewKonfetti).build()
                    .addColors(color)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.Square, Shape.Circle)
                    .addSizes(Size(12))
                    .setPosition(
                        (findViewById<KonfettiView>(R.id.viewKonfetti).width / 2).toFloat() - 100,
                        (findViewById<KonfettiView>(R.id.viewKonfetti).width / 2).toFloat() + 100,
                        findViewById<TextView>(R.id.winnerMessage).y + findViewById<TextView>(R.id.winnerMessage).height * 0.4f,
                        findViewById<TextView>(R.id.winnerMessage).y + findViewById<TextView>(R.id.winnerMessage).height * 0.6f
                    )
                    .burst(100)
            }
        }
    }

    /**
     * Asks for confirmation only in a game that has started and is undecided. At turn 0, or once
     * there is a winner, the action runs at once.
     */
    private fun confirmAndThen(runnable: () -> Unit) {
        val state = viewModel.singleState()
        val hasStarted = state.turn > 0 && state.winner == null

        if (hasStarted) {
            MaterialAlertDialogBuilder(this).apply {
                setTitle(R.string.quit)
                setMessage(R.string.quit_confirmation)
                setPositiveButton(R.string.quit) { _, _ ->
                    runnable.invoke()
                }
                setNegativeButton(R.string.cancel, null)
                show()
            }
        } else {
            runnable.invoke()
        }
    }

    companion object {
        /**
         * Intent extra key for the level id: 0 means the tutorial, and an absent extra is read as
         * -1.
         */
        const val LEVEL_ID = "levelId"
    }
}
