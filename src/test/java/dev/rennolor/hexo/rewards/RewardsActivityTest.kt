/*
 * Checks the rewards screen's colour and symbol pickers, its preview hex, the warning for a locked
 * symbol, and the upload of the chosen look when the screen pauses. Picker items are reached
 * through their RecyclerView holders. A selected colour shows its mark, while unselected symbol
 * marks are dimmed to .035 instead of hidden. The symbol adapter is also bound directly to check a
 * reused holder.
 */
package dev.rennolor.hexo.rewards

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.rewards.adapters.SymbolAdapter
import dev.rennolor.hexo.game.view.HexView
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.level.repository.LevelRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric

class RewardsActivityTest : AppTest() {
    @Test
    fun pickersMarkAndChangeTheLookLockedSymbolWarnsAndLeavingUploads() {
        // Three completed levels unlock the first two symbols.
        runBlocking { (0..2).forEach { get<LevelRepository>().completeLevel(it) } }
        val controller = Robolectric.buildActivity(RewardsActivity::class.java).setup()
        val activity = controller.get()
        idle()
        fun item(picker: Int, position: Int) =
            activity.findViewById<RecyclerView>(picker).findViewHolderForAdapterPosition(position)!!.itemView
        fun mark(picker: Int, position: Int) = item(picker, position).findViewById<View>(R.id.selected)
        // The preview hex's bound owner carries the colour and badge the screen applies.
        fun owner() = activity.findViewById<HexView>(R.id.yourHex).boundHex()!!.owner!!

        // Colour 0 and symbol 0 start out selected.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { mark(R.id.colorPicker, it).visibility })
        assertEquals(listOf(1f, .035f), (0..1).map { mark(R.id.symbolPicker, it).alpha })
        item(R.id.colorPicker, 1).performClick()
        item(R.id.symbolPicker, 1).performClick()
        // Clicking colour 1 and symbol 1 moves both marks and stores the colour on the main player
        // and the symbol in preferences. The preview hex is repainted with both.
        idle()
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { mark(R.id.colorPicker, it).visibility })
        assertEquals(listOf(.035f, 1f), (0..1).map { mark(R.id.symbolPicker, it).alpha })
        assertEquals(R.color.player2, get<PlayerRepository>().getMainPlayer().color)
        assertEquals(R.drawable.badge1, get<PreferencesRepository>().getUserSymbol())
        assertEquals(R.color.player2 to R.drawable.badge1, owner().color to owner().badge)

        // A holder last bound to a locked symbol shows an unlocked one unfaded.
        val picker = activity.findViewById<RecyclerView>(R.id.symbolPicker)
        val adapter = picker.adapter as SymbolAdapter
        // Position 2 is the first locked symbol when three levels are done.
        val recycled = adapter.onCreateViewHolder(picker, 0).also { adapter.onBindViewHolder(it, 2) }
        adapter.onBindViewHolder(recycled, 0)
        assertEquals(1f, recycled.symbol.alpha)

        item(R.id.symbolPicker, 2).performClick()
        // A locked symbol starts an animation and leaves the stored symbol at badge1.
        assertNotNull(item(R.id.symbolPicker, 2).animation)
        idle()
        assertEquals(R.drawable.badge1, get<PreferencesRepository>().getUserSymbol())
        // The snackbar text is the locked string followed by a level name on a second line.
        assertEquals(
            activity.getString(R.string.locked) + "\n" + activity.getString(R.string.level_name, 7),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString(),
        )

        // Pausing starts the upload. eventually retries until the cloud document holds the colour
        // and badge resource ids as strings.
        controller.pause()
        eventually {
            cloudSave().get().result.data
                ?.let { it["hexColor"] == "${R.color.player2}" && it["hexSymbol"] == "${R.drawable.badge1}" } == true
        }
    }
}
