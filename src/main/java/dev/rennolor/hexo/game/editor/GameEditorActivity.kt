/*
 * Runs the level editor screen: toolbar buttons forward taps as events to a Koin-injected view
 * model, and the activity collects that model's state to tint the player selector with the current
 * player's color. On creation it also attaches the editor fragment to the level container, but
 * only if no fragment with its tag exists yet, so a recreated activity does not add a second copy.
 */
package dev.rennolor.hexo.game.editor

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.editor.viewmodel.EditorEvent
import dev.rennolor.hexo.game.editor.viewmodel.GameEditorViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

@Suppress("MagicNumber")
class GameEditorActivity : AppCompatActivity(R.layout.activity_editor) {
    private val viewModel: GameEditorViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.playerSelector).setOnClickListener {
            // Each tap launches a coroutine in the activity's lifecycle scope, so a pending send
            // is cancelled when the activity is destroyed.
            lifecycleScope.launch {
                viewModel.send(EditorEvent.SwitchPlayer)
            }
        }

        findViewById<ImageView>(R.id.hexSwitcher).setOnClickListener {
            lifecycleScope.launch {
                viewModel.send(EditorEvent.HexSwitcher)
            }
        }

        findViewById<ImageView>(R.id.rotate).setOnClickListener {
            lifecycleScope.launch {
                viewModel.send(EditorEvent.Rotate90)
            }
        }

        findViewById<ImageView>(R.id.save).setOnClickListener {
            lifecycleScope.launch {
                viewModel.send(EditorEvent.SaveLevel)
            }
        }

        // Collection runs only while the lifecycle is at least CREATED, and every emitted state
        // re-tints the selector.
        lifecycleScope.launchWhenCreated  {
            viewModel.observeState().collect {
                // currentPlayer.color is a color resource id, resolved here against this
                // activity's context.
                val tint = ContextCompat.getColor(this@GameEditorActivity, it.currentPlayer.color)
                findViewById<ImageView>(R.id.playerSelector).apply {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(tint))
                }
            }
        }

        loadFragment()
    }

    /**
     * Returns true only when a new fragment was committed, and false when the activity is
     * finishing or the tagged fragment is already present.
     */
    private fun loadFragment(): Boolean {
        return if (!isFinishing) {
            if (supportFragmentManager.findFragmentByTag(GameEditorFragment.TAG) == null) {
                supportFragmentManager.beginTransaction().apply {
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    replace(R.id.level_container, GameEditorFragment(), GameEditorFragment.TAG)
                    // Allows the commit even after state has been saved, so this change can be
                    // lost if the activity is later restored.
                    commitAllowingStateLoss()
                }
                true
            } else {
                false
            }
        } else {
            false
        }
    }
}
