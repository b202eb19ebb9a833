/*
 * Drives GameViewModel through the board rules on level 1 and checks the setup of every level. The
 * file-level helpers build a board from the loaded level's cells and install it. They push it onto
 * the human history and send RevertTurn, and they read owners back as two-digit xy numbers. The
 * test class adds load, which sends LoadHexagonsMap with a grid inflated from the game layout, and
 * at, which gives owners by those numbers. Each test loads a level first, because at, hex and
 * board all index into the state that load fills.
 */
package dev.rennolor.hexo.game

import android.view.LayoutInflater
import androidx.lifecycle.viewModelScope
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.computer.EchoComputer
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.view.HexGrid
import dev.rennolor.hexo.game.viewmodel.GameEvent
import dev.rennolor.hexo.game.viewmodel.GameViewModel
import dev.rennolor.hexo.player.repository.PlayerRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.RuntimeEnvironment

/** The open level's board, its n-th active cell given to player owner(n, cell) (0: free). */
internal fun GameViewModel.board(owner: (Int, Hex) -> Int): List<List<Hex>> {
    // Only active cells advance n, in column then row order, so n is a cell's rank among the
    // playable cells. Inactive cells keep their owner and leave n unchanged.
    var n = 0
    return state.hexagons.map { column ->
        column.map { if (it.active) it.copy(owner = playerRepository.getPlayerById(owner(n++, it))) else it }
    }
}

/** Reverts to [board], put on the history (a stack every copy of the state shares): the human plays it. */
internal fun GameViewModel.revertTo(board: List<List<Hex>>) {
    // The board is pushed before RevertTurn is sent so that the revert finds it on top of the
    // history. runBlocking holds the caller until send returns.
    state.humanHistoric.push(board)
    runBlocking { send(GameEvent.RevertTurn) }
}

/** Each cell of [player] as x * 10 + y. */
internal fun List<List<Hex>>.owned(player: Int) =
    flatten().filter { it.owner?.id == player }.map { it.position.x * 10 + it.position.y }

class GameRulesTest : AppTest() {
    private val vm by lazy { get<GameViewModel>() }
    private val players by lazy { get<PlayerRepository>() }

    /**
     * Sends the event and then idles for millis, which is 0 unless given, so any posted work
     * settles before the test reads the state.
     */
    private fun send(event: GameEvent, millis: Long = 0) {
        runBlocking { vm.send(event) }
        idle(millis)
    }

    private val grid by lazy {
        // Inflated without a parent because only the cell views are needed, and createHexagonalMap
        // gathers them into columns.
        val view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_game, null)
        // requireNoNulls throws if a column holds a null cell view, so a layout that lacks a cell
        // fails here and not inside the view model.
        HexGrid().createHexagonalMap(view).map { it.requireNoNulls() }
    }

    private fun load(levelId: Int) = send(GameEvent.LoadHexagonsMap(levelId, grid))

    /** Level 1's board, 19 cells around (4, 4), with the owners given as xy to player id. */
    private fun at(vararg owners: Pair<Int, Int>) =
        vm.board { _, hex -> owners.toMap()[hex.position.x * 10 + hex.position.y] ?: 0 }

    /**
     * Example: 43 reads hexagons[4][3], the cell at x 4, y 3. Both coordinates must be single
     * digits for this encoding.
     */
    private fun hex(xy: Int) = vm.state.hexagons[xy / 10][xy % 10]

    @Test
    fun copyAndJumpCaptureTheTargetsNeighboursAndIllegalJumpsChangeNothing() {
        load(1)
        // Player 1 holds 42. Player 2 holds 44 and 54, which are next to 43, and 24, which is next
        // to 23. It also holds 65, which is beside neither.
        vm.revertTo(at(42 to 1, 44 to 2, 54 to 2, 24 to 2, 65 to 2))
        idle()
        // Kept by reference: the assertSame checks below require a rejected move to keep or return
        // this very object, not an equal copy.
        val before = vm.state
        // Not beside an own cell and nothing selected.
        send(GameEvent.TapOnHex(hex(23)))
        assertSame(before, vm.state)

        // Copying into the free cell 43, beside 42, adds 43 and captures player 2's neighbours 44
        // and 54. 24 and 65 are not next to 43 and stay with player 2.
        val copied = runBlocking { vm.copyHex(hex(43)) }.hexagons
        assertEquals(listOf(42, 43, 44, 54), copied.owned(1))
        assertEquals(listOf(24, 65), copied.owned(2))
        // The result holds 23 and 24 but not 43, 44 or 54, so the state copyHex returned is not
        // what jumpHex works from. The jump also empties its source, 42.
        val jumped = runBlocking { vm.jumpHex(hex(42), hex(23)) }.hexagons
        assertEquals(listOf(23, 24), jumped.owned(1))
        // Beyond the second ring, and a taken cell.
        assertSame(before, runBlocking { vm.jumpHex(hex(42), hex(25)) })
        assertSame(before, runBlocking { vm.jumpHex(hex(42), hex(44)) })
    }

    @Test
    fun aPlayerWithNoFreeCellWithinTwoRingsIsStuckAndTheOtherFillsTheBoard() {
        load(1)
        val (human, computer) = vm.state.players
        // These are seven of the eight free cells within two rings of 23 on level 1. 25 is the
        // eighth, so adding it leaves player 1 no move.
        val ring = arrayOf(33 to 2, 34 to 2, 24 to 2, 35 to 2, 42 to 2, 43 to 2, 44 to 2)
        assertFalse(vm.isPlayerStuck(human, at(23 to 1, *ring)))
        val closed = at(23 to 1, 25 to 2, *ring)
        assertTrue(vm.isPlayerStuck(human, closed))
        assertFalse(vm.isPlayerStuck(computer, closed))
        // With the human stuck, the computer is the player that can still move.
        assertEquals(computer, vm.getUnstuckPlayer(vm.state.players, closed))

        vm.revertTo(closed)
        // Completing the turn with the human stuck gives every free cell to the computer: 19 cells
        // minus the human's 23 leaves 18. The computer is then named the winner.
        send(GameEvent.CompleteTurn)
        assertEquals(18, vm.state.hexagons.owned(2).size)
        assertEquals(computer, vm.state.winner)
    }

    @Test
    fun drawsAndTheNextPlayer() {
        load(1)
        val (p1, p2, p3) = players.getPlayers()
        val three = vm.state.copy(players = listOf(p1, p2, p3), hexagons = at(23 to 1, 65 to 3))
        // p2 owns no cell on this board, so from the loaded state's current player the turn skips
        // p2 and goes to p3.
        assertEquals(p3, vm.getNextPlayer(three))
        // From p3 the turn wraps round to the first player.
        assertEquals(p1, vm.getNextPlayer(three.copy(currentPlayer = p3)))
        // Once p2 owns 44 it is no longer skipped.
        assertEquals(p2, vm.getNextPlayer(three.copy(hexagons = at(23 to 1, 44 to 2, 65 to 3))))

        val effects = mutableListOf<GameEvent>()
        // The collector is started before ResolveDraw is sent, so the effect it emits reaches the
        // list.
        vm.viewModelScope.launch { vm.observeSideEffect().collect { effects += it } }
        // Players without cells don't count: two left tied is a draw.
        send(GameEvent.ResolveDraw(mapOf(p1 to 3, p2 to 3, p3 to 0)), 200)
        assertEquals(listOf(GameEvent.FinishWithDrawGame), effects)
        // Else the lowest score loses its cells, on a tie the highest id.
        vm.revertTo(at(23 to 1, 44 to 2, 64 to 3, 65 to 3))
        // With scores 5, 2, 2, p2 and p3 tie for lowest. p3 has the higher id, so it loses 64 and
        // 65, and p2 keeps 44.
        send(GameEvent.ResolveDraw(mapOf(p1 to 5, p2 to 2, p3 to 2)))
        assertEquals(listOf(44), vm.state.hexagons.owned(2))
        assertEquals(emptyList<Int>(), vm.state.hexagons.owned(3))
    }

    @Test
    fun echoComputerJumpsForAGainButAvoidsJumpsInBasicMode() {
        load(1)
        val computer = players.getPlayerById(2)!!
        // A jump to (4, 4) takes three cells, a copy none.
        val board = at(23 to 2, 45 to 1, 54 to 1, 55 to 1)
        // The best move leaves player 2 on 44, 45, 54 and 55 and no longer on 23, which makes it
        // the jump.
        val best = EchoComputer(false).run(2, computer, board, 0)!!
        assertNull(best.selection.owner)
        assertEquals(listOf(44, 45, 54, 55), best.action.owned(2))
        // In basic mode the selection is a cell the computer already owns, and the computer ends
        // with two cells, 23 and one copy, having captured nothing.
        val basic = EchoComputer(true).run(2, computer, board, 0)!!
        assertEquals(computer, basic.selection.owner)
        assertEquals(2, basic.action.owned(2).size)
    }

    @Test
    fun everyLevelGivesThePlayerACellAndEveryPlayerAMove() {
        (0..143).forEach { id ->
            load(id)
            // For each of the 144 level ids, the loaded state must keep the id and put the main
            // player first. It must also list the players by ascending id and leave each of them a
            // legal move on the starting board.
            val state = vm.state
            assertEquals(id, state.levelId)
            assertEquals(players.getMainPlayer(), state.players.first())
            assertEquals(state.players.sortedBy { it.id }, state.players)
            state.players.forEach { assertFalse("level $id", vm.isPlayerStuck(it, state.hexagons)) }
        }
    }
}
