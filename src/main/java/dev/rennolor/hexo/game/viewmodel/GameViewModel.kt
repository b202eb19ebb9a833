package dev.rennolor.hexo.game.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.core.viewmodel.IntentViewModel
import dev.rennolor.hexo.R
import dev.rennolor.hexo.computer.EchoComputer
import dev.rennolor.hexo.computer.TutorialComputer
import dev.rennolor.hexo.game.ext.findEnemiesIn
import dev.rennolor.hexo.game.ext.findNeighborsIn
import dev.rennolor.hexo.game.ext.findSecNeighborsIn
import dev.rennolor.hexo.game.ext.mutate
import dev.rennolor.hexo.game.models.ComputerMode
import dev.rennolor.hexo.game.models.GameState
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.models.MapData
import dev.rennolor.hexo.game.models.TutorialStep
import dev.rennolor.hexo.game.repository.LevelMapRepository
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.hexo.haptic.HapticFeedbackManager
import dev.rennolor.hexo.player.model.Player
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.sound.GameSoundManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.util.Stack

/**
 * The game's rules and turns; the events themselves are mapped in GameViewModelMapEventToState.
 * Boards are indexed [column][row].
 */
class GameViewModel(
    val application: Application,
    val playerRepository: PlayerRepository,
    private val levelMapRepository: LevelMapRepository,
    val levelRepository: LevelRepository,
    val consumablesRepository: ConsumablesRepository,
    val soundManager: GameSoundManager,
    val hapticFeedbackManager: HapticFeedbackManager,
    private val analyticsManager: AnalyticsManager,
    val playGamesManager: PlayGamesManager,
) : IntentViewModel<GameEvent, GameState>(),
    HexInteractable {
    /**
     * In basic mode the computers avoid jumps.
     */
    var computerMode = ComputerMode.best

    /**
     * Loading, with a level id no level (and no missing intent extra, -1) has, so GameActivity
     * loads the level its intent asks for.
     */
    override fun initialState() = GameState(
        levelId = NO_LEVEL,
        loading = true,
        turn = 0,
        humanPlayer = playerRepository.getMainPlayer(),
        currentPlayer = playerRepository.getMainPlayer(),
        players = emptyList(),
        scores = emptyMap(),
        mapData = MapData(rotate90 = false, achievementId = 0),
        hexagons = emptyList(),
        initial = emptyList(),
        selected = null,
        computerSelected = null,
        humanHistoric = Stack(),
        computerHistoric = emptyList(),
        canRevert = false,
        reverts = consumablesRepository.getRevertCount(),
        animate = false,
        winner = null,
        tutorialStepId = null,
        showAds = consumablesRepository.showAds(),
    )

    override suspend fun mapEventToState(event: GameEvent): Flow<GameState> = flow {
        mapEventToState(event, this)
    }

    override fun tapOnHex(hex: Hex) {
        viewModelScope.launch {
            send(GameEvent.SafeTapOnHex(hex))
        }
    }

    suspend fun gameDelay(ms: Long) = delay(ms)

    /**
     * Active cells owned by each player of the level; a player without cells scores 0.
     */
    fun getScores(grid: List<List<Hex>>, players: List<Player> = state.players) =
        players.associateWith { player -> grid.flatten().count { it.active && it.owner == player } }

    fun isComputerPlayer(player: Player) = player != state.humanPlayer

    fun removeAllHexagonsFrom(player: Player) = state.hexagons.map { column ->
        column.map { if (it.owner == player) it.copy(owner = null) else it }
    }

    fun getAllEmptyHexagons(grid: List<List<Hex>>) = grid.flatten().filter { it.active && it.owner == null }

    fun isBoardComplete(grid: List<List<Hex>>) = getAllEmptyHexagons(grid).isEmpty()

    /**
     * The single top scorer, or null on a tie.
     */
    fun getWinner(grid: List<List<Hex>>): Player? {
        val scores = getScores(grid)
        val best = scores.values.maxOrNull()
        return scores.filterValues { it == best }.keys.singleOrNull()
    }

    /**
     * Stuck: no cell of the player has a free cell in its first or second ring.
     */
    fun isPlayerStuck(player: Player, grid: List<List<Hex>>) = grid.flatten().none { hex ->
        hex.active && hex.owner == player &&
            (hex.findNeighborsIn(grid) + hex.findSecNeighborsIn(grid)).any { it.owner == null }
    }

    fun hasOnlyOneUnstuck(players: List<Player>, grid: List<List<Hex>>) =
        players.count { !isPlayerStuck(it, grid) } == 1

    fun getUnstuckPlayer(players: List<Player>, grid: List<List<Hex>>) =
        players.first { !isPlayerStuck(it, grid) }

    /**
     * The next player of the level after the current one, in id order, who still owns a cell.
     */
    fun getNextPlayer(state: GameState): Player {
        val index = state.players.indexOf(state.currentPlayer)
        return (1..state.players.size)
            .map { state.players[(index + it) % state.players.size] }
            .first { player -> state.hexagons.flatten().any { it.active && it.owner == player } }
    }

    /**
     * Applies the level's map to the grid GameFragment built: map[y][x] is the cell at column x,
     * row y, 'X' off the board, '0' free, '1'..'5' the owner's id.
     */
    suspend fun startNewLevel(collector: FlowCollector<GameState>, levelId: Int, grid: List<List<Hex>>) {
        val levelMap = levelMapRepository.getLevelMapOf(levelId)
        val hexagons = grid.map { column ->
            column.map { hex ->
                val cell = levelMap.map[hex.position.y][hex.position.x]
                hex.copy(
                    active = cell != 'X',
                    // No player has id 0, so '0' gives no owner.
                    owner = if (cell == 'X') null else playerRepository.getPlayerById(cell.digitToInt()),
                )
            }
        }
        val players = hexagons.flatten()
            .mapNotNull { it.owner }
            .distinct()
            .sortedWith(PlayerIdComparator())

        computerMode = ComputerMode.best
        collector.emit(
            initialState().copy(
                levelId = levelId,
                loading = false,
                players = players,
                scores = getScores(hexagons, players),
                mapData = MapData(levelMap.rotate90, levelMap.achievementId),
                hexagons = hexagons,
                initial = hexagons,
                tutorialStepId = if (levelId == 0) 0 else null,
            ),
        )
    }

    fun hasSamePlayerNeighbors(hex: Hex) = hex.findNeighborsIn(state.hexagons).any { it.owner == state.currentPlayer }

    /**
     * The current player takes the free cell and its enemy neighbours: one pop and pulse for the
     * new cell and one per capture.
     */
    suspend fun copyHex(hex: Hex): GameState {
        val player = state.currentPlayer
        val target = hex.copy(owner = player)
        val captured = target.findEnemiesIn(state.hexagons).map { it.copy(owner = player) }
        playPopSound(captured.size + 1)
        hapticFeedbackManager.copyFeedback(captured.size + 1)
        return state.copy(hexagons = state.hexagons.mutate(captured + target))
    }

    /**
     * Moves the selected cell to a free cell of its second ring and captures the target's enemy
     * neighbours; any other target returns the state unchanged.
     */
    suspend fun jumpHex(from: Hex, to: Hex): GameState {
        val player = state.currentPlayer
        val target = from.findSecNeighborsIn(state.hexagons)
            .firstOrNull { it.position == to.position && it.owner == null }
            ?.copy(owner = player)
            ?: return state
        val captured = target.findEnemiesIn(state.hexagons).map { it.copy(owner = player) }
        soundManager.playJump()
        playPopSound(captured.size)
        hapticFeedbackManager.copyFeedback(captured.size)
        return state.copy(
            hexagons = state.hexagons.mutate(captured + target + from.copy(owner = null)),
            selected = null,
        )
    }

    /**
     * Puts the board from before the human's move (the current one) on the shared stack.
     */
    fun pushHistoric(state: GameState): GameState {
        state.humanHistoric.push(this.state.hexagons)
        return state.copy(canRevert = true)
    }

    suspend fun runComputerTo(
        collector: FlowCollector<GameState>,
        turn: Int,
        player: Player,
        grid: List<List<Hex>>,
        scores: Map<Player, Int>,
    ) {
        val tryAvoidJump = computerMode == ComputerMode.basic
        val computer = if (state.levelId == 0) TutorialComputer(tryAvoidJump) else EchoComputer(tryAvoidJump)
        // The computer's lead over the human.
        val deltaScore = (scores[player] ?: 0) - (scores[state.humanPlayer] ?: 0)

        // A computer with no move passes.
        computer.run(turn, player, grid, deltaScore)?.let { computerTurn ->
            collector.emit(state.copy(computerSelected = computerTurn.selection))
            gameDelay(COMPUTER_DELAY)
            soundManager.playComputerTurn()
            playPopSound(computerTurn.changes)
            collector.emit(state.copy(hexagons = computerTurn.action, animate = true))
        }
        send(GameEvent.CompleteTurn)
        // A tutorial step waits for the human's turn, which may come after this one.
        state.tutorialStepId?.let { send(GameEvent.RunTutorialStep(it)) }
    }

    /**
     * Keeps each board a computer has just made (its selection is still shown); once one comes
     * back, the computers stop jumping back and forth.
     */
    suspend fun runDrawMovementAvoidant(collector: FlowCollector<GameState>) {
        if (state.computerSelected == null) {
            return
        }
        if (state.hexagons in state.computerHistoric) {
            computerMode = ComputerMode.basic
        }
        collector.emit(
            state.copy(
                computerSelected = null,
                computerHistoric = state.computerHistoric.plusElement(state.hexagons),
            ),
        )
    }

    /**
     * Shows a step of the tutorial on the human's turn. tutorialStepId then names the next step,
     * which follows on the human's next turn, or at once after a select step.
     */
    suspend fun runTutorialStep(collector: FlowCollector<GameState>, stepId: Int) {
        if (stepId < TUTORIAL_TEXTS.size && state.currentPlayer != state.humanPlayer) {
            return
        }
        val target = tutorialTarget(stepId)
        if (target == null) {
            // Past the last step, or the board offers no such move.
            send(GameEvent.CancelTutorial)
        } else {
            collector.emit(state.copy(tutorialStepId = stepId + 1))
            sendSideEffect(
                GameEvent.ShowTutorialIndicator(
                    TutorialStep(
                        id = stepId,
                        target = target,
                        completeOnTap = stepId % 2 == 0,
                        description = application.getString(TUTORIAL_TEXTS[stepId]),
                    ),
                ),
            )
        }
    }

    /**
     * Even steps select one of the human's cells, odd steps copy (1) or jump (3) from the
     * selected cell.
     */
    private fun tutorialTarget(stepId: Int): Hex? {
        val board = state.hexagons
        val copies = { hex: Hex -> hex.findNeighborsIn(board).filter { it.owner == null } }
        // A free cell beside one of the human's cells would be copied into, not jumped to.
        val jumps = { hex: Hex ->
            hex.findSecNeighborsIn(board).filter { it.owner == null && !hasSamePlayerNeighbors(it) }
        }
        val own = board.flatten().filter { it.active && it.owner == state.humanPlayer }
        return when (stepId) {
            0 -> own.firstOrNull { copies(it).isNotEmpty() }
            1 -> state.selected?.let { copies(it).firstOrNull() }
            2 -> own.firstOrNull { jumps(it).isNotEmpty() }
            3 -> state.selected?.let { jumps(it).firstOrNull() }
            else -> null
        }
    }

    companion object {
        private const val NO_LEVEL = Int.MIN_VALUE
        private const val COMPUTER_DELAY = 300L
        private val TUTORIAL_TEXTS = listOf(
            R.string.tutorial_1,
            R.string.tutorial_2,
            R.string.tutorial_1,
            R.string.tutorial_3,
        )
    }
}
