/*
 * Runs the level editor activity under Robolectric and drives it through view clicks, idling after
 * each one. One test builds a small map by tapping cells while cycling the player selector, then
 * rotates and saves. It then checks the serialized map in the log and in Firestore's levels
 * collection. The other test recreates the activity and checks that a tapped cell keeps its look
 * and still toggles.
 */
package dev.rennolor.hexo.game.editor

import android.view.View
import com.google.firebase.firestore.FirebaseFirestore
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class GameEditorActivityTest : AppTest() {
    @Test
    fun togglesCellsGivesThemToCycledPlayersRotatesAndSavesTheMap() {
        val activity = Robolectric.buildActivity(GameEditorActivity::class.java).setup().get()
        idle()
        // Each helper clicks and then idles, so the work the click triggers runs before the next
        // step.
        fun click(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }
        // A cell is found by its column view id, then by its row view id inside that column. The
        // click goes to the cell's hex_background.
        fun tap(column: Int, row: Int) = activity.findViewById<View>(column).findViewById<View>(row)
            .findViewById<View>(R.id.hex_background).performClick().also { idle() }

        tap(R.id.center, R.id.hex4)
        tap(R.id.left4, R.id.hex0)
        // Each selector click moves on to the next player, so the following taps give cells to a
        // different owner. The three clicks below cycle further before hex2.
        click(R.id.playerSelector)
        tap(R.id.center, R.id.hex0)
        click(R.id.playerSelector)
        tap(R.id.center, R.id.hex1)
        repeat(3) { click(R.id.playerSelector) }
        tap(R.id.center, R.id.hex2)
        click(R.id.playerSelector)
        tap(R.id.center, R.id.hex3)
        click(R.id.rotate)
        // One rotate click turns the grid view by 90 degrees.
        assertEquals(90f, activity.findViewById<View>(R.id.gameViewGroup).rotation)
        click(R.id.save)

        // This is the expected serialized map for the taps above. It must be logged exactly once
        // and stored unchanged.
        val map = "0XXX1XXXX|XX00200XX|000050000|000010000|0000X0000|000000000|000000000|X0000000X|XXX000XXX|"
        val logs = ShadowLog.getLogs().map { it.msg }
        assertEquals(1, logs.count { it == "Map: $map" })
        // The document id is the last word of the single save log line, so the save must log that
        // line only once.
        val id = logs.single { it.startsWith("Saved level with id ") }.substringAfterLast(' ')
        // The stored document holds the rotation flag as the string "true", next to the same map.
        assertEquals(
            mapOf("rotate" to "true", "map" to map),
            FirebaseFirestore.getInstance().collection("levels").document(id).get().result.data,
        )
    }

    @Test
    fun aRecreatedEditorShowsTheGridItHeldAndTakesTaps() {
        val controller = Robolectric.buildActivity(GameEditorActivity::class.java).setup()
        idle()
        fun cell() = controller.get().findViewById<View>(R.id.center).findViewById<View>(R.id.hex4)
        fun tap() = cell().findViewById<View>(R.id.hex_background).performClick().also { idle() }

        tap()
        // Recreation builds new views, so cell() looks the cell up again. An alpha of .25 shows
        // that the earlier tap survived.
        controller.recreate()
        idle()
        assertEquals(.25f, cell().alpha)
        tap()
        assertEquals(1f, cell().alpha)
    }
}
