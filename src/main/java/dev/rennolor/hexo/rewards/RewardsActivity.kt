/*
 * Lets the player change the color and symbol shown on their own hex and previews the result live.
 * On creation it logs an open event, draws a preview hex for the main player and sets up a
 * horizontal color list and a five-column symbol grid. Each pick is written to the player or
 * preferences repository, marks the screen as changed, redraws the preview and logs an analytics
 * event. Tapping a locked symbol shakes its cell, plays a sound and shows the level it needs. On
 * pause, after any pick, the cloud save is uploaded off the main thread.
 */
package dev.rennolor.hexo.rewards

import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.R
import dev.rennolor.hexo.cloud.CloudSaveManager
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.models.Position
import dev.rennolor.hexo.game.view.HexView
import dev.rennolor.hexo.game.viewmodel.HexInteractable
import dev.rennolor.hexo.player.repository.BadgeRepository
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.hexo.rewards.adapters.ColorAdapter
import dev.rennolor.hexo.rewards.adapters.SymbolAdapter
import dev.rennolor.hexo.ui.showWarning
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.sound.GameSoundManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * tapOnHex is empty, so tapping the preview hex has no effect.
 */
class RewardsActivity : AppCompatActivity(R.layout.activity_rewards), HexInteractable {
    private val analyticsManager: AnalyticsManager by inject()
    private val playerRepository: PlayerRepository by inject()
    private val preferencesRepository: PreferencesRepository by inject()
    private val badgeRepository: BadgeRepository by inject()
    private val levelRepository: LevelRepository by inject()
    private val soundManager: GameSoundManager by inject()
    private val cloudSaveManager: CloudSaveManager by inject()

    /**
     * Set by both picker callbacks and never reset, so once anything is picked, every later pause
     * uploads again.
     */
    private var changed = false

    /**
     * Builds a new standalone hex at 0,0 with empty neighbor lists from the current main player.
     * It must run after each repository write for the preview to show the new look.
     */
    private fun refreshYourHex() {
        findViewById<HexView>(R.id.yourHex).bindToEditor(
            this,
            Hex(
                Position(0, 0),
                active = true,
                owner = playerRepository.getMainPlayer(),
                neighbors = listOf(),
                secNeighbors = listOf()
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analyticsManager.sendEvent(Analytics.OpenRewards)
        refreshYourHex()

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.colorPicker).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = ColorAdapter(playerRepository) {
                changed = true
                playerRepository.setMainColor(it.color)
                refreshYourHex()

                // Maps the picked color's string resource to a fixed English label, so the
                // analytics value does not follow the device language. Any color not listed is
                // logged as "Other".
                val name = when (it.name) {
                    R.string.yellow -> "Yellow"
                    R.string.blue -> "Blue"
                    R.string.purple -> "Purple"
                    R.string.red -> "Red"
                    R.string.green -> "Green"
                    else -> "Other"
                }

                analyticsManager.sendEvent(Analytics.ColorSelected(name))
            }
        }

        findViewById<RecyclerView>(R.id.symbolPicker).apply {
            layoutManager = GridLayoutManager(context, 5)
            adapter = SymbolAdapter(
                badgeRepository,
                preferencesRepository,
                levelRepository,
                {
                    changed = true
                    preferencesRepository.setUserSymbol(it)
                    refreshYourHex()

                    analyticsManager.sendEvent(Analytics.SymbolSelected(it))
                },
                { item, level ->
                    analyticsManager.sendEvent(Analytics.SymbolLocked)

                    // Finds the tapped cell by using the symbol value as its item id, then plays
                    // the shake animation on that cell.
                    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                    this@RewardsActivity.findViewById<RecyclerView>(R.id.symbolPicker)
                        .findViewHolderForItemId(item.toLong()).itemView.startAnimation(shake)
                    soundManager.playLevelLocked()
                    // The message is the locked label, a newline, then the level name filled in
                    // with the level passed to the callback.
                    showWarning(
                        getString(R.string.locked) + "\n" +
                                getString(R.string.level_name, level)
                    )
                }
            )
        }
    }

    override fun onPause() {
        super.onPause()

        // Upload the new look to the cloud save only when something was picked
        if (changed) {
            // GlobalScope is not tied to this activity, so the upload can keep running after the
            // screen finishes.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    cloudSaveManager.uploadSave()
                }
            }
        }
    }

    override fun tapOnHex(hex: Hex) {
    }
}
