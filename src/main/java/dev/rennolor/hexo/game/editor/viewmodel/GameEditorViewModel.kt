/*
 * Drives a hex level editor. Taps on the board become events, and mapEventToState matches each
 * event against the current state and emits new EditorState values on a flow. The active tool
 * decides whether a tap toggles a hex's active flag, clears its owner or assigns the current
 * player. A loaded map only takes effect while the state holds no hexagons. Saving turns the 9 by
 * 9 grid into a string and sends it with the rotate flag to the cloud repository.
 */
package dev.rennolor.hexo.game.editor.viewmodel

import androidx.lifecycle.viewModelScope
import dev.rennolor.core.viewmodel.IntentViewModel
import dev.rennolor.hexo.game.editor.models.EditorTool
import dev.rennolor.hexo.game.ext.mutate
import dev.rennolor.hexo.game.ext.toMutable
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.repository.CloudLevelRepository
import dev.rennolor.hexo.game.viewmodel.HexInteractable
import dev.rennolor.hexo.player.repository.PlayerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import timber.log.Timber

class GameEditorViewModel(
    private val cloudLevelRepository: CloudLevelRepository,
    private val playerRepository: PlayerRepository,
) : IntentViewModel<EditorEvent, EditorState>(),
    HexInteractable {
    /**
     * The empty hexagon list here is what lets the first LoadHexagonsMap through its guard.
     */
    override fun initialState() = EditorState(
        EditorTool.Switcher,
        emptyList(),
        playerRepository.getMainPlayer(),
        false,
    )

    override fun tapOnHex(hex: Hex) {
        // tapOnHex is not suspending, so the tap is forwarded as a TapOnHex event from a coroutine
        // launched in viewModelScope.
        viewModelScope.launch {
            send(EditorEvent.TapOnHex(hex))
        }
    }

    /**
     * Each branch emits at most one state, built by copying the current one. SaveLevel emits
     * nothing, and LoadHexagonsMap emits only when hexagons is empty.
     */
    override suspend fun mapEventToState(event: EditorEvent): Flow<EditorState> = flow {
        with(state) {
            when (event) {
                EditorEvent.HexSwitcher -> copy(currentTool = EditorTool.Switcher).run { emit(this) }

                EditorEvent.SwitchPlayer -> {
                    // The first press selects the player tool. Each further press while that tool
                    // is active cycles to another player.
                    if (currentTool != EditorTool.PlayerSelector) {
                        copy(currentTool = EditorTool.PlayerSelector).run { emit(this) }
                    } else {
                        // Takes the first player, in repository order, whose id is greater than
                        // the current one, and otherwise falls back to the main player. For
                        // example, with ids 1, 2, 3 and current id 3, no player matches, so it
                        // wraps to the main player.
                        val newPlayer =
                            playerRepository.getPlayers().firstOrNull { it.id > currentPlayer.id }
                                ?: playerRepository.getMainPlayer()

                        copy(currentPlayer = newPlayer).run { emit(this) }
                    }
                }

                is EditorEvent.LoadHexagonsMap -> {
                    // Keeps a later map load from replacing a grid that is already in the state.
                    if (hexagons.isEmpty()) {
                        startNewLevel(event.hexagons)
                    }
                }

                is EditorEvent.TapOnHex -> {
                    if (currentTool == EditorTool.Switcher) {
                        // With the switcher, tapping an owned hex only clears its owner and keeps
                        // its active flag. Only an unowned hex has its active flag toggled.
                        if (event.hex.owner != null) {
                            copy(
                                hexagons = hexagons.mutate(
                                    listOf(
                                        event.hex.copy(
                                            owner = null,
                                        ),
                                    ),
                                ),
                            ).run { emit(this) }
                        } else {
                            copy(
                                hexagons = hexagons.mutate(
                                    listOf(
                                        event.hex.copy(
                                            active = !event.hex.active,
                                        ),
                                    ),
                                ),
                            ).run { emit(this) }
                        }
                    } else {
                        // Any other tool stamps the current player as owner, whether or not the
                        // hex is active.
                        copy(
                            hexagons = hexagons.mutate(
                                listOf(
                                    event.hex.copy(
                                        owner = currentPlayer,
                                    ),
                                ),
                            ),
                        ).run { emit(this) }
                    }
                }

                EditorEvent.SaveLevel -> {
                    // One row per y, "X" for inactive, "0" for unowned, otherwise the owner id
                    var mapString = ""

                    (0 until LEVEL_SIZE).forEach { y ->
                        (0 until LEVEL_SIZE).forEach { x ->
                            val hex = hexagons[x][y]
                            // The grid is indexed [x][y] while the outer loop is y, so each row
                            // walks x across one y. An inactive hex writes X even when it has an
                            // owner. For example, an active unowned hex, an inactive hex and one
                            // owned by id 2 give "0X2".
                            val value = if (hex != null && hex.active) {
                                hex.owner?.id?.toString() ?: "0"
                            } else {
                                "X"
                            }
                            mapString += value
                        }
                        // Every row, including the last, ends with "|". With single-digit ids, the
                        // whole string is 81 cell codes plus 9 separators.
                        mapString += "|"
                    }

                    // rotate90 is stored as the text "true" or "false".
                    val data = hashMapOf(
                        "rotate" to rotate90.toString(),
                        "map" to mapString,
                    )

                    // The state is left as it was, since this branch never calls emit.
                    cloudLevelRepository.saveLevel(data)
                    Timber.v("Map: $mapString")
                }

                EditorEvent.Rotate90 -> {
                    copy(rotate90 = !rotate90).run { emit(this) }
                }
            }
        }
    }

    /**
     * Builds a fresh state instead of copying, so tool, player and rotate90 reset along with the
     * map.
     */
    private suspend fun FlowCollector<EditorState>.startNewLevel(hexagons: List<List<Hex?>>) {
        val new = EditorState(
            EditorTool.Switcher,
            loadMap(hexagons),
            playerRepository.getMainPlayer(),
            false,
        )

        new.run { emit(this) }
    }

    /**
     * Reads every index from 0 to 8 in both dimensions, so the input must be at least 9 by 9.
     * After the reset loop, a fixed set of corner cells is switched off. Because of the safe
     * calls, a null cell stays null.
     */
    private fun loadMap(hexagons: List<List<Hex?>>): List<List<Hex?>> =
        hexagons
            .toMutable()
            .apply {
                (0 until LEVEL_SIZE).forEach { x ->
                    (0 until LEVEL_SIZE).forEach { y ->
                        val hex = get(x)[y]
                        // Every existing hex becomes active and unowned, so owners from the source
                        // map are dropped.
                        if (hex != null) {
                            get(x)[y] = hex.copy(active = true, owner = null)
                        }
                    }
                }

                // New map
                get(0)[0] = get(0)[0]?.copy(active = false)
                get(0)[1] = get(0)[1]?.copy(active = false)
                get(1)[0] = get(1)[0]?.copy(active = false)
                get(1)[1] = get(1)[1]?.copy(active = false)
                get(2)[0] = get(2)[0]?.copy(active = false)
                get(3)[0] = get(3)[0]?.copy(active = false)
                get(5)[0] = get(5)[0]?.copy(active = false)
                get(6)[0] = get(6)[0]?.copy(active = false)
                get(7)[0] = get(7)[0]?.copy(active = false)
                get(7)[1] = get(7)[1]?.copy(active = false)
                get(8)[0] = get(8)[0]?.copy(active = false)
                get(8)[1] = get(8)[1]?.copy(active = false)

                get(0)[8] = get(0)[8]?.copy(active = false)
                get(0)[7] = get(0)[7]?.copy(active = false)
                get(1)[8] = get(1)[8]?.copy(active = false)
                get(2)[8] = get(2)[8]?.copy(active = false)
                get(6)[8] = get(6)[8]?.copy(active = false)
                get(7)[8] = get(7)[8]?.copy(active = false)
                get(8)[7] = get(8)[7]?.copy(active = false)
                get(8)[8] = get(8)[8]?.copy(active = false)
            }

    companion object {
        /**
         * Side length of the square grid, shared by loadMap and the SaveLevel encoder.
         */
        private const val LEVEL_SIZE = 9
    }
}
