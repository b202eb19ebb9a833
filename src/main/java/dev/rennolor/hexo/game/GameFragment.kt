package dev.rennolor.hexo.game

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.models.GameState
import dev.rennolor.hexo.game.models.TutorialStep
import dev.rennolor.hexo.game.view.HexGrid
import dev.rennolor.hexo.game.viewmodel.GameEvent
import dev.rennolor.hexo.game.viewmodel.GameViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The board of GameActivity's GameViewModel.
 */
class GameFragment : Fragment(R.layout.fragment_game) {
    private val viewModel: GameViewModel by sharedViewModel()
    private val hexGrid = HexGrid()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every slot of the game layout holds a HexView.
        val hexagons = hexGrid.createHexagonalMap(view).map { it.requireNoNulls() }

        // Both collectors start before the map is sent, so the first tutorial step is not missed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.observeState().collect { bind(view, it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.observeSideEffect().collect {
                if (it is GameEvent.ShowTutorialIndicator) {
                    showTutorialStep(view, it.tutorialStep)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.send(GameEvent.LoadHexagonsMap(requireArguments().getInt(LEVEL_ID), hexagons))
        }
    }

    private fun bind(view: View, state: GameState) {
        val humanTurn = state.currentPlayer == state.humanPlayer
        // Copy and jump hints around the human's selected cell.
        val selected = state.selected?.takeIf { humanTurn }

        state.hexagons.flatten().forEach { hex ->
            val hexView = hexGrid.hexagonsViews[hex.position.x][hex.position.y]!!
            val computer = hex.position == state.computerSelected?.position
            // INVISIBLE keeps the cell's place in the layout.
            hexView.visibility = if (hex.active) View.VISIBLE else View.INVISIBLE
            hexView.bind(
                viewModel,
                hex,
                // Only cells that changed replay their animation.
                animated = state.animate && hexView.boundHex() != hex,
                clickable = humanTurn,
                jumpable = selected?.secNeighbors?.contains(hex.position) == true,
                copyable = selected?.neighbors?.contains(hex.position) == true,
                selected = computer || hex.position == state.selected?.position,
                computer = computer,
                playerColor = state.currentPlayer.color,
            )
        }

        view.findViewById<FrameLayout>(R.id.gameViewGroup).rotation = if (state.mapData.rotate90) 90f else 0f

        if (state.tutorialStepId == null) {
            hideTutorialStep(view)
        }
    }

    /**
     * Puts the indicator over the step's cell and its text below it; a tap on the indicator plays
     * the step's cell as it is on the board then.
     */
    private fun showTutorialStep(view: View, step: TutorialStep) {
        val position = step.target.position
        val hexView = hexGrid.hexagonsViews[position.x][position.y]!!
        val indicator = view.findViewById<ImageView>(R.id.tutorialIndicator)
        val text = view.findViewById<TextView>(R.id.tutorialText)

        view.doOnLayout {
            // The cell's centre on the board, turned with the board, then in this layout.
            val group = view.findViewById<View>(R.id.gameViewGroup)
            val column = hexView.parent as View
            val center = floatArrayOf(
                column.left + hexView.left + hexView.width / 2f,
                column.top + hexView.top + hexView.height / 2f,
            )
            group.matrix.mapPoints(center)
            indicator.x = group.left + center[0] - hexView.width / 2f
            indicator.y = group.top + center[1] - hexView.height / 2f
            text.updateLayoutParams<FrameLayout.LayoutParams> { gravity = Gravity.CENTER_HORIZONTAL }
            text.y = indicator.y + hexView.height
            text.text = step.description
            indicator.visibility = View.VISIBLE
            text.visibility = View.VISIBLE
        }

        indicator.setOnClickListener {
            hideTutorialStep(view)
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.send(GameEvent.TapOnHex(viewModel.state.hexagons[position.x][position.y]))
                if (step.completeOnTap) {
                    viewModel.send(GameEvent.RunTutorialStep(step.id + 1))
                }
            }
        }
    }

    private fun hideTutorialStep(view: View) {
        view.findViewById<View>(R.id.tutorialIndicator).visibility = View.GONE
        view.findViewById<View>(R.id.tutorialText).visibility = View.GONE
    }

    companion object {
        private const val LEVEL_ID = "levelId"

        val TAG = GameFragment::class.simpleName

        /**
         * The tutorial needs nothing more than its level id: level 0 is the tutorial.
         */
        fun newInstance(levelId: Int, isTutorial: Boolean) = GameFragment().apply {
            arguments = bundleOf(LEVEL_ID to levelId)
        }
    }
}
