/*
 * Checks level progression through the main and level list view models. Completions are written
 * straight into LevelRepository, and extra unlocks are set on ConsumablesRepository. The first
 * test reads the starting pager page and the unlock card's visibility as progress grows. The
 * second sends four main events in order and compares the side effects collected. The third opens
 * a completed level that is inactive on its page.
 */
package dev.rennolor.hexo.main

import androidx.lifecycle.viewModelScope
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.level_list.viewmodel.LevelListEvent
import dev.rennolor.hexo.level_list.viewmodel.LevelListViewModel
import dev.rennolor.hexo.main.viewmodel.MainEvent
import dev.rennolor.hexo.main.viewmodel.MainViewModel
import dev.rennolor.level.repository.LevelRepository
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get

class LevelRulesTest : AppTest() {
    private val levels by lazy { get<LevelRepository>() }

    /**
     * Marks each id complete in order and blocks until all of them are stored.
     */
    private fun complete(ids: IntRange) = runBlocking { ids.forEach { levels.completeLevel(it) } }

    @Test
    fun initialPageAndUnlockButtonBounds() {
        fun state() = get<MainViewModel>().state
        complete(0..14)
        // With 0 to 14 done, the next level is 15, which is still on page 0 of the 16-level pages.
        // Completing 15 moves the next level to page 1.
        assertEquals(0, state().initialPageId)
        complete(15..15)
        assertEquals(1, state().initialPageId)
        val consumables = get<ConsumablesRepository>()
        // 16 completed + 3 + 124 extra leave one of the 144 levels locked
        consumables.setExtraUnlockedLevels(124)
        assertTrue(state().showUnlockLevel)
        consumables.addExtraUnlockedLevels()
        assertFalse(state().showUnlockLevel)
        // With all 144 levels done, the starting page is the last one, 8.
        complete(16..143)
        assertEquals(8, state().initialPageId)
    }

    @Test
    fun mainViewModelHandlesEventsInOrder() {
        // 140 extra unlocks leave the list one unlock short of the last level, so a single
        // UnlockNextLevel hides the card.
        get<ConsumablesRepository>().setExtraUnlockedLevels(140)
        val viewModel = get<MainViewModel>()
        val effects = mutableListOf<MainEvent>()
        // toList fills effects as each side effect arrives. It is launched before the events are
        // sent so that none are missed.
        viewModel.viewModelScope.launch { viewModel.observeSideEffect().toList(effects) }
        runBlocking {
            listOf(
                MainEvent.RequestUnlockNextLevel, MainEvent.UnlockNextLevel,
                MainEvent.Refresh, MainEvent.RequestBackToInitialPage,
            ).forEach { viewModel.send(it) }
        }
        idle()
        // Only two of the four events emit an effect: RequestUnlockNextLevel asks for the ad, and
        // RequestBackToInitialPage returns to page 0. UnlockNextLevel and Refresh emit nothing.
        assertEquals(listOf(MainEvent.RequestUnlockLevelAd, MainEvent.BackToInitialPage(0)), effects)
        assertFalse(viewModel.state.showUnlockLevel)
    }

    @Test
    fun completedLevelPastThePlayableOnesStillOpens() {
        complete(40..40)
        val viewModel = get<LevelListViewModel>()
        val effects = mutableListOf<LevelListEvent>()
        viewModel.viewModelScope.launch { viewModel.observeSideEffect().toList(effects) }
        // Page 2 holds ids 32 to 47, so level 40 is on it.
        runBlocking { viewModel.send(LevelListEvent.LoadPage(2)) }
        idle()
        val level = viewModel.state.pageItems.first { it.id == 40 }
        // Only one level is complete, so 40 lies past the playable ones and shows as inactive.
        // Selecting it still opens the game, because it is completed.
        assertFalse(level.active)
        runBlocking { viewModel.send(LevelListEvent.SelectLevelEvent(level)) }
        idle()
        assertEquals(listOf(LevelListEvent.OpenGameActivity(40)), effects)
    }
}
