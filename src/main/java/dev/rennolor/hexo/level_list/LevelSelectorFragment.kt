/*
 * Shows one page of levels in a four-column grid and turns taps on them into view-model events.
 * The page number arrives through the arguments set by newInstance. It is reported to analytics in
 * onCreate and sent to the view model as a load request on each resume. State from the view model
 * rebinds the adapter, while its side effects start GameActivity, show a locked-level warning or
 * shake a locked item. The adapter is built in onCreate, so it exists before onViewCreated
 * attaches it to the RecyclerView.
 */
package dev.rennolor.hexo.level_list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.GameActivity
import dev.rennolor.hexo.level_list.view.LevelListAdapter
import dev.rennolor.hexo.level_list.viewmodel.LevelListEvent
import dev.rennolor.hexo.level_list.viewmodel.LevelListViewModel
import dev.rennolor.hexo.ui.showWarning

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class LevelSelectorFragment : Fragment(R.layout.fragment_level_selector) {

    private val viewModel: LevelListViewModel by inject()
    private val analyticsManager: AnalyticsManager by inject()
    private lateinit var levelAdapter: LevelListAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays 0 when the fragment has no arguments or the key is absent.
     */
    private var pageId: Int = 0
    /**
     * Kept so that each new locked-level warning first dismisses the one still showing, and
     * repeated taps don't stack warnings.
     */
    private var previousToast: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            pageId = it.getInt(LEVEL_PAGE, 0)
        }

        analyticsManager.sendEvent(Analytics.LoadPage(pageId))

        // Each tap is handled in a coroutine tied to the fragment's lifecycle, so it is cancelled
        // if the fragment is destroyed first.
        levelAdapter = LevelListAdapter { levelItem ->
            lifecycleScope.launch {
                // Non-positive ids stand for the tutorial level
                if (levelItem.id <= 0) {
                    analyticsManager.sendEvent(Analytics.StartTutorial)
                    viewModel.send(LevelListEvent.SelectTutorialLevel)
                } else {
                    analyticsManager.sendEvent(Analytics.ClickOnLevel(levelItem.id))
                    viewModel.send(LevelListEvent.SelectLevelEvent(levelItem))
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            // Each emitted state replaces the adapter's contents with that state's page items.
            viewModel.observeState().collect { state ->
                levelAdapter.bindPage(state.pageItems)
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.observeSideEffect().collect { event ->
                when (event) {
                    is LevelListEvent.OpenGameActivity -> {
                        val gameIntent = Intent(context, GameActivity::class.java)
                        gameIntent.putExtra(GameActivity.LEVEL_ID, event.levelId)
                        startActivity(gameIntent)
                    }
                    is LevelListEvent.OpenGameActivityAsTutorial -> {
                        val gameIntent = Intent(context, GameActivity::class.java)
                        // The tutorial is opened as level id 0, in line with the click handler
                        // treating non-positive ids as the tutorial.
                        gameIntent.putExtra(GameActivity.LEVEL_ID, 0)
                        startActivity(gameIntent)
                    }
                    is LevelListEvent.ShowLockedToast -> {
                        previousToast?.dismiss()
                        previousToast = activity?.showWarning(R.string.locked_level)
                    }
                    is LevelListEvent.ShakeLevel -> {
                        analyticsManager.sendEvent(Analytics.ClickOnLockedLevel)
                        val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                        // Finds the item by its item id, which only matches when the adapter's
                        // item ids equal level ids.
                        recyclerView
                            .findViewHolderForItemId(event.levelId.toLong())
                            .itemView
                            .startAnimation(animation)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from GameActivity requests the page's current state
        // again.
        lifecycleScope.launchWhenCreated {
            viewModel.send(LevelListEvent.LoadPage(pageId))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        // Tells RecyclerView that content changes never change its own size, which saves a layout
        // pass on each update.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(activity, 4)
        recyclerView.adapter = levelAdapter
    }

    companion object {
        private const val LEVEL_PAGE = "level_root"
        /**
         * For example, newInstance(3) stores 3 under LEVEL_PAGE, and onCreate later reads it back
         * into pageId.
         */
        fun newInstance(pageId: Int): LevelSelectorFragment {
            return LevelSelectorFragment().apply {
                arguments = Bundle().apply {
                    putInt(LEVEL_PAGE, pageId)
                }
            }
        }
    }
}
