/*
 * Turns level list events into page states and side effects. A page load marks each level of that
 * page active when its id falls below the count of available levels. Selecting a level checks the
 * same count again: a playable level plays a sound and opens the game, while a locked one plays
 * the locked sound, shakes and shows a toast. Events not matched here emit nothing.
 */
package dev.rennolor.hexo.level_list.viewmodel

import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.core.viewmodel.IntentViewModel
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.sound.GameSoundManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LevelListViewModel(
    private val levelRepository: LevelRepository,
    private val consumablesRepository: ConsumablesRepository,
    private val soundManager: GameSoundManager,
) : IntentViewModel<LevelListEvent, LevelListState>() {
    /**
     * Page 0 with no levels until the first LoadPage arrives.
     */
    override fun initialState() = LevelListState(0, emptyList())

    override suspend fun mapEventToState(event: LevelListEvent): Flow<LevelListState> = flow {
        when (event) {
            is LevelListEvent.LoadPage -> {
                val availableLevels = availableLevels()
                emit(
                    LevelListState(
                        event.pageId,
                        levelRepository.getLevelsAtPage(event.pageId).map {
                            // For example, 2 completed levels, 3 starter levels and 1 extra make
                            // 6, so ids 0 to 5 are active and id 6 is not.
                            it.copy(active = it.id < availableLevels)
                        },
                    ),
                )
            }
            // The tutorial opens with no sound and no lock check.
            LevelListEvent.SelectTutorialLevel -> {
                sendSideEffect(LevelListEvent.OpenGameActivityAsTutorial)
            }
            is LevelListEvent.SelectLevelEvent -> {
                // Counted again, as a level may have been unlocked since the page was shown.
                if (event.level.completed != 0 || event.level.id < availableLevels()) {
                    // A level with any completion is selectable even when its id is past the
                    // available count.
                    soundManager.playLevelSelected()
                    sendSideEffect(LevelListEvent.OpenGameActivity(event.level.id))
                } else {
                    // Locked path: the sound first, then the shake and toast side effects, in that
                    // order.
                    soundManager.playLevelLocked()
                    sendSideEffect(LevelListEvent.ShakeLevel(event.level.id))
                    sendSideEffect(LevelListEvent.ShowLockedToast)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Counted as the level list's unlock button counts them: completed levels, the three starter
     * levels and the extra unlocked ones; the first that many levels are playable.
     */
    private fun availableLevels(): Int =
        levelRepository.countCompletedLevels() + INITIAL_UNLOCKED_LEVELS + consumablesRepository.getExtraUnlockedLevels()

    companion object {
        // Part of every available count, so ids 0 to 2 are playable with nothing completed.
        private const val INITIAL_UNLOCKED_LEVELS = 3
    }
}
