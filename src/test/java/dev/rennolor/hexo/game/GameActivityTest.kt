/*
 * Drives GameActivity through Robolectric with the real app graph. Tests open a level by intent,
 * tap hexes through the COLUMNS and ROWS id lists, and wait on the main looper so the computer's
 * delayed turn runs. They then check view model state, visible texts, started activities and log
 * lines. win and lose swap in a board through revertTo before the final action, so the end-of-game
 * paths run without playing a whole level.
 */
package dev.rennolor.hexo.game

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.models.Position
import dev.rennolor.hexo.game.repository.LevelMapRepository
import dev.rennolor.hexo.game.viewmodel.GameEvent
import dev.rennolor.hexo.main.MainActivity
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.hexo.rewards.RewardsActivity
import dev.rennolor.hexo.thanks.ThanksActivity
import dev.rennolor.level.repository.LevelRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class GameActivityTest : AppTest() {
    /**
     * Replaced by every open call; activity and state always read the current one.
     */
    private lateinit var game: ActivityController<GameActivity>
    private val activity get() = game.get()
    private val state get() = activity.viewModel.state
    private val consumables by lazy { get<ConsumablesRepository>() }

    /**
     * A null id leaves LEVEL_ID out of the intent; setup takes the activity to resumed, then WAIT
     * lets the opening work finish.
     */
    private fun open(levelId: Int?) {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java)
        levelId?.let { intent.putExtra(GameActivity.LEVEL_ID, it) }
        game = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        idle(WAIT)
    }

    /**
     * x picks the column id from COLUMNS and y the hex id from ROWS inside that column.
     */
    private fun hex(x: Int, y: Int) = activity.findViewById<View>(COLUMNS[x]).findViewById<View>(ROWS[y])

    /**
     * A shorter millis stops the clock before delayed work, such as the computer's reply, has run.
     */
    private fun click(view: View, millis: Long = WAIT) {
        view.performClick()
        idle(millis)
    }

    private fun tap(x: Int, y: Int, millis: Long = WAIT) = click(hex(x, y).findViewById(R.id.hex_background), millis)

    private fun click(id: Int) = click(activity.findViewById<View>(id))

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog.
     */
    private fun confirm() = click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))

    private fun send(event: GameEvent) {
        runBlocking { activity.viewModel.send(event) }
        idle(WAIT)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Takes the next started intent off the queue, so a second call with no new start returns
     * null.
     */
    private fun started() = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Analytics events, achievements and leaderboard scores are checked through the log text they
     * leave.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    /**
     * Every TextView's text under the view, depth first in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // Level 1 and 2 boards: 19 cells from (2, 3), the first, to (6, 5), the last.
    private fun win() {
        // Cell 0 is empty, cell 18 red and all others blue; the test then taps (2, 3), the empty
        // first cell.
        activity.viewModel.revertTo(activity.viewModel.board { n, _ -> if (n == 0) 0 else if (n == 18) 2 else 1 })
        tap(2, 3)
    }

    private fun lose() {
        // Cell 0 blue, cell 18 empty and all others red, then the turn ends, which the loss test
        // expects to show "Red won!".
        activity.viewModel.revertTo(activity.viewModel.board { n, _ -> if (n == 0) 1 else if (n == 18) 0 else 2 })
        send(GameEvent.CompleteTurn)
    }

    @Test
    fun aLevelOpensFromItsIntentAndPlaysAgainstTheComputer() {
        open(1)
        val map = get<LevelMapRepository>().getLevelMapOf(1).map
        // The map is read by row, then column; a hex is shown exactly when its map character is
        // not 'X'.
        for (x in 0..8) for (y in 0..8) assertEquals(map[y][x] != 'X', hex(x, y).visibility == View.VISIBLE)
        assertEquals("Level 1", text(R.id.levelName))
        // Each side starts with one cell.
        listOf(R.id.scoreBlue, R.id.scoreRed).forEach { assertEquals(listOf("1"), texts(activity.findViewById(it))) }

        // Tapping the red cell at (6, 5) brings up the colour hint, which is checked after 500 ms
        // instead of WAIT.
        tap(6, 5, 500)
        assertTrue("Your colour is Blue" in texts(activity.window.decorView))
        tap(2, 3)
        assertEquals(Position(2, 3), state.selected?.position)
        tap(3, 3, 50)
        // Cells are listed as x times 10 plus y, so (2, 3) is 23; the move to (3, 3) keeps 23 as
        // well.
        assertEquals(listOf(23, 33), state.hexagons.owned(1))
        // After only 50 ms red still holds just its start cell.
        assertEquals(listOf(65), state.hexagons.owned(2))
        // The full WAIT lets red reply and hands the turn back to the player.
        idle(WAIT)
        assertNotEquals(listOf(65), state.hexagons.owned(2))
        assertEquals(state.humanPlayer, state.currentPlayer)
        tap(2, 3)
        tap(2, 5, 50)
        // The move from (2, 3) to (2, 5) leaves 23 unowned and takes 25, unlike the copy to (3,
        // 3).
        assertEquals(listOf(25, 33), state.hexagons.owned(1))
    }

    @Test
    fun aMissingLevelGoesBackToTheLevelList() {
        open(null)
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWinIsStoredAndNextLevelOpensTheNextUncompletedOne() {
        val levels = get<LevelRepository>()
        // Level 2 is completed beforehand, so the win on level 1 gives two completed levels for
        // the leaderboard, and Next level skips to 3.
        runBlocking { levels.completeLevel(2) }
        open(1)
        win()
        assertTrue(shown(R.id.winnerMessage))
        assertEquals("You won!", text(R.id.winnerMessage))
        assertEquals(1, levels.getLevels()[1].completed)
        assertTrue(logged("Achievement unlocked: achievement_first_win"))
        assertTrue(logged("Leaderboard leaderboard_levels_completed: 2"))
        assertEquals("Rewards", text(R.id.leftButtonLabel))
        click(R.id.leftButton)
        assertEquals(RewardsActivity::class.java.name, started())
        assertEquals("Next level", text(R.id.rightButtonLabel))
        click(R.id.rightButton)
        // Level 3 loads in the same activity; started() is null because no new activity was
        // started.
        assertEquals(3, state.levelId)
        assertEquals("Level 3", text(R.id.levelName))
        assertNull(started())
        assertFalse(shown(R.id.winnerMessage))

        // From level 143, NextLevel starts the thanks screen instead of a level.
        open(143)
        send(GameEvent.NextLevel)
        assertEquals(ThanksActivity::class.java.name, started())
    }

    @Test
    fun aLossOffersTryAgainOrSkippingTheLevel() {
        open(2)
        lose()
        assertEquals("Red won!", text(R.id.winnerMessage))
        assertTrue(shown(R.id.winnerMessage) && shown(R.id.leftButton) && shown(R.id.rightButton))
        // A loss sets the flag for an interstitial before the next game.
        assertTrue(consumables.showAdOnNextGame())
        assertEquals("Try again", text(R.id.rightButtonLabel))
        click(R.id.rightButton)
        assertEquals(state.initial, state.hexagons)
        assertFalse(shown(R.id.winnerMessage))

        lose()
        assertEquals("Skip level", text(R.id.leftButtonLabel))
        click(R.id.leftButton)
        // Skipping adds one extra unlocked level and loads level 3.
        assertEquals(1, consumables.getExtraUnlockedLevels())
        assertEquals("Level 3", text(R.id.levelName))
    }

    @Test
    fun aFullBoardWithTiedScoresIsADraw() {
        open(23)
        // The first 25 cells go to blue and the rest to red, with none left empty.
        activity.viewModel.revertTo(activity.viewModel.board { n, _ -> if (n < 25) 1 else 2 })
        send(GameEvent.CompleteTurn)
        assertEquals("Tied game", text(R.id.winnerMessage))
        assertTrue(shown(R.id.winnerMessage))
        assertEquals("Try again", text(R.id.rightButtonLabel))
        click(R.id.rightButton)
        assertEquals(state.initial, state.hexagons)
    }

    @Test
    fun undoCountsRevertsWithAdsAndIsUnlimitedWithout() {
        // With ads on, each undo uses a stored revert, and only one is stored here.
        consumables.setReverts(1)
        open(1)
        tap(3, 3)
        assertEquals("1", text(R.id.revertCounter))
        click(R.id.undo)
        assertEquals(state.initial, state.hexagons)
        // With none left the counter offers "+5"; the next undo click leaves 5 stored and shown.
        assertEquals("+5", text(R.id.revertCounter))
        click(R.id.undo)
        assertEquals("5", text(R.id.revertCounter))
        assertEquals(5, consumables.getRevertCount())

        // Without ads, undo steps back one move at a time, shows no counter, and canRevert turns
        // false at the initial board.
        consumables.updateAds(false)
        consumables.setReverts(0)
        open(1)
        tap(3, 3)
        val first = state.hexagons
        tap(2, 4)
        click(R.id.undo)
        assertEquals(first, state.hexagons)
        assertTrue(state.canRevert)
        click(R.id.undo)
        assertEquals(state.initial, state.hexagons)
        assertFalse(state.canRevert)
        assertFalse(shown(R.id.revertCounter))
    }

    @Test
    fun restartIsAtOnceOnACleanBoardAndConfirmedMidGame() {
        open(1)
        // An all-empty board restarts at once with no dialog.
        activity.viewModel.revertTo(activity.viewModel.board { _, _ -> 0 })
        click(R.id.restart)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(state.initial, state.hexagons)

        tap(3, 3)
        click(R.id.restart)
        // Mid-game, restart waits for the dialog; only confirm resets the board and the turn to 0.
        assertNotEquals(state.initial, state.hexagons)
        confirm()
        assertEquals(state.initial, state.hexagons)
        assertEquals(0, state.turn)
    }

    @Test
    fun backAsksToQuitOnlyMidGame() {
        open(1)
        click(R.id.back)
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(activity.isFinishing)

        open(1)
        tap(3, 3)
        click(R.id.back)
        // Mid-game, back only shows the quit dialog; the level list starts after confirm.
        assertNull(started())
        confirm()
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anInterstitialWhenDueElseAReviewAfterLevelFive() {
        consumables.setAdOnNextGame(true)
        open(6)
        // An interstitial is due on opening, so it is shown and the flag cleared.
        assertTrue(logged("ad_interstitial"))
        assertFalse(consumables.showAdOnNextGame())

        ShadowLog.clear()
        send(GameEvent.NextLevel)
        assertEquals(7, state.levelId)
        // The review request is reported from store callbacks, so the test polls for it.
        eventually { logged("Review Request") }
        assertFalse(logged("ad_interstitial"))

        ShadowLog.clear()
        consumables.setAdOnNextGame(true)
        send(GameEvent.NextLevel)
        assertEquals(8, state.levelId)
        // With an interstitial due, no review is requested.
        assertTrue(logged("ad_interstitial"))
        assertFalse(logged("Review Request"))
    }

    @Test
    fun theTutorialShowsItsStepsOverTheirCellsToItsEnd() {
        open(0)
        assertEquals("Tutorial", text(R.id.levelName))
        assertFalse(shown(R.id.undo))
        val indicator = activity.findViewById<View>(R.id.tutorialIndicator)
        val steps = (1..4).map {
            // Each step's indicator must sit at the window position of some hex; then its text is
            // taken and the indicator clicked to go on.
            val place = IntArray(2).also { indicator.getLocationInWindow(it) }.toList()
            assertTrue((0..8).any { x ->
                (0..8).any { y -> IntArray(2).also { hex(x, y).getLocationInWindow(it) }.toList() == place }
            })
            text(R.id.tutorialText).also { click(indicator) }
        }
        val app = RuntimeEnvironment.getApplication()
        // Four steps, with the first text shown twice.
        assertEquals(listOf(R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_1, R.string.tutorial_3).map(app::getString), steps)
        // After the last step the tutorial ends, hiding the indicator and showing undo.
        assertNull(state.tutorialStepId)
        assertFalse(shown(R.id.tutorialIndicator))
        assertTrue(shown(R.id.undo))
    }

    @Test
    fun aChangedColourOrSymbolReloadsTheGame() {
        open(1)
        get<PlayerRepository>().setMainColor(R.color.player3)
        // Pausing and resuming after a colour change finishes the activity and starts it again on
        // the same level.
        game.pause().resume()
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(activity).nextStartedActivity.getIntExtra(GameActivity.LEVEL_ID, -1))

        // A won level reloads as the next one.
        open(1)
        win()
        get<PreferencesRepository>().setUserSymbol(R.drawable.badge1)
        game.pause().resume()
        // After a win the reload uses the next level, 2.
        assertEquals(2, shadowOf(activity).nextStartedActivity.getIntExtra(GameActivity.LEVEL_ID, -1))
    }

    companion object {
        /**
         * Default wait in ms for main-thread work after an action.
         */
        private const val WAIT = 3000L
        private val COLUMNS = listOf(
            R.id.left4, R.id.left3, R.id.left2, R.id.left1, R.id.center, R.id.right1, R.id.right2, R.id.right3, R.id.right4,
        )
        private val ROWS = listOf(
            R.id.hex0, R.id.hex1, R.id.hex2, R.id.hex3, R.id.hex4, R.id.hex5, R.id.hex6, R.id.hex7, R.id.hex8,
        )
    }
}
