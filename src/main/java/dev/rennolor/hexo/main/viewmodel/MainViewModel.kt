/*
 * Maps main-screen events to new MainState values or to follow-up events handed to sendSideEffect,
 * using level progress and consumables. Refresh and UnlockNextLevel recompute button visibility;
 * the two request events emit no state.
 */
package dev.rennolor.hexo.main.viewmodel

import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.core.viewmodel.IntentViewModel
import dev.rennolor.level.repository.LevelRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MainViewModel(
    private val levelRepository: LevelRepository,
    private val consumablesRepository: ConsumablesRepository,
) : IntentViewModel<MainEvent, MainState>() {
    /**
     * Read once when the view model is built, so the pages value in state does not follow later
     * repository changes.
     */
    private val pageCount = levelRepository.getPagesCount()

    override suspend fun mapEventToState(event: MainEvent): Flow<MainState> = flow {
        when (event) {
            MainEvent.Refresh -> {
                emit(
                    state.copy(
                        showUnlockLevel = shouldShowUnlockLevelButton(),
                    ),
                )
            }
            MainEvent.UnlockNextLevel -> {
                // The extra unlock is stored before the check below, so the recomputed visibility
                // already counts it.
                consumablesRepository.addExtraUnlockedLevels()
                emit(
                    state.copy(
                        showUnlockLevel = shouldShowUnlockLevelButton(),
                    ),
                )
            }
            MainEvent.RequestUnlockNextLevel -> {
                sendSideEffect(MainEvent.RequestUnlockLevelAd)
            }
            MainEvent.RequestBackToInitialPage -> {
                sendSideEffect(MainEvent.BackToInitialPage(state.initialPageId))
            }
            else -> {
            }
        }
    }

    /**
     * True only when some level is still locked and the consumables repository allows rewarded
     * ads.
     */
    internal fun shouldShowUnlockLevelButton(): Boolean {
        return hasInactiveLevels() && consumablesRepository.showRewardedAds()
    }

    override fun initialState(): MainState {
        return MainState(
            showUnlockLevel = shouldShowUnlockLevelButton(),
            pages = pageCount,
            initialPageId = initialPage(),
        )
    }

    private fun getInitialUnlockedLevels(): Int = 3

    private fun hasInactiveLevels(): Boolean {
        val availableLevels = listOf(
            levelRepository.countCompletedLevels(),
            getInitialUnlockedLevels(),
            consumablesRepository.getExtraUnlockedLevels(),
        ).sum()

        // E.g. 20 levels with 5 completed, 3 initial and 2 extra unlocks give 10 available; 20 >
        // 10, so levels remain locked.
        return levelRepository.getLevels().size > availableLevels
    }

    private fun initialPage(): Int {
        // 16 levels per page
        val completed = levelRepository.getLevels().count { it.completed != 0 }
        // E.g. 40 completed levels give page 40 / 16 = 2, capped at pageCount.
        return (completed / 16).coerceAtMost(pageCount)
    }
}
