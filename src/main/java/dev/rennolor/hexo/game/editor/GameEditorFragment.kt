/*
 * Shows the editor's hex grid and keeps each hex view in step with the state held by the shared
 * editor view model. On view creation, one coroutine collects the state stream, repaints the hexes
 * and rotates the grid container, while another builds the grid from the inflated view and sends
 * it as a load event.
 */
package dev.rennolor.hexo.game.editor

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.editor.viewmodel.EditorEvent
import dev.rennolor.hexo.game.editor.viewmodel.GameEditorViewModel
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.view.HexGrid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GameEditorFragment : Fragment(R.layout.fragment_game) {
    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so other fragments there
     * share its state.
     */
    private val viewModel: GameEditorViewModel by sharedViewModel()
    private val hexGrid = HexGrid()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launchWhenCreated {
            // The current state is pushed too, so a recreated view shows the grid already loaded.
            viewModel.observeState().collect {
                withContext(Dispatchers.Main) {
                    notifyChanges(it.hexagons)
                }

                // Each state emission sets the rotation again: 90 degrees when rotate90 is true,
                // otherwise 0.
                this@GameEditorFragment.view!!.findViewById<FrameLayout>(R.id.gameViewGroup).rotation = if (it.rotate90) {
                    90f
                } else {
                    0f
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.send(EditorEvent.LoadHexagonsMap(hexGrid.createHexagonalMap(view)))
        }
    }

    /**
     * Walks the state rows alongside hexGrid's view matrix by the same indices, so the state must
     * not have more rows or columns than the grid.
     */
    internal fun notifyChanges(hexagons: List<List<Hex?>>) {
        hexagons.forEachIndexed { i, row ->
            row.forEachIndexed { j, hexagon ->
                val hexView = hexGrid.hexagonsViews[i][j]

                // A cell with no view or no hexagon is left unchanged.
                if (hexView != null && hexagon != null) {
                    if (hexagon.active) {
                        hexView.visibility = View.VISIBLE
                        hexView.alpha = 1f
                        hexView.bindToEditor(viewModel, hexagon)
                    } else {
                        // Inactive hexes stay visible and bound, differing from active ones only
                        // by the 0.25 alpha.
                        hexView.visibility = View.VISIBLE
                        hexView.alpha = .25f
                        hexView.bindToEditor(viewModel, hexagon)
                    }
                }
            }
        }
    }

    companion object {
        val TAG = GameEditorFragment::class.simpleName
    }
}
