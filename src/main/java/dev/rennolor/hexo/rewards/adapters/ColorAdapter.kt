/*
 * Shows a fixed palette of five player colors as a selectable list, one swatch per row. Each bind
 * reads the main player's current color from the repository to decide whether the row's selection
 * marker is visible, tints the swatch from the row's color resource, and on API 26 and above sets
 * the color's name as a tooltip. A tap hands the row's HexColor to the callback and then rebinds
 * every row, so the marker reflects the repository's color as it stands after the callback
 * returns.
 */
package dev.rennolor.hexo.rewards.adapters

import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import dev.rennolor.hexo.R
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.hexo.rewards.models.HexColor

class ColorAdapter(
    private val playerRepository: PlayerRepository,
    private val onSelectedColor: (HexColor) -> Unit,
) : RecyclerView.Adapter<ColorViewHolder>() {
    /**
     * List order is display order, and each entry's color resource id doubles as its stable item
     * id, so entries need distinct color resources.
     */
    private val colors = listOf(
        HexColor(
            R.color.player1,
            R.string.blue,
        ),
        HexColor(
            R.color.player2,
            R.string.red,
        ),
        HexColor(
            R.color.player3,
            R.string.green,
        ),
        HexColor(
            R.color.player4,
            R.string.yellow,
        ),
        HexColor(
            R.color.player5,
            R.string.purple,
        ),
    )

    init {
        // setHasStableIds throws once the adapter has observers, so it is called here before any
        // RecyclerView can attach; the suppression covers calling an open method during
        // construction.
        @Suppress("LeakingThis")
        this.setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_color_picker, parent, false)
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val actualColor = playerRepository.getMainPlayer().color
        val color = colors[position]
        val colorTint = ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context, color.color))

        ImageViewCompat.setImageTintList(holder.color, colorTint)
        // This compares resource ids, not resolved color values, so a row is marked only when the
        // player's stored color equals that exact resource id.
        holder.selected.visibility = if (color.color == actualColor) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // View.tooltipText exists only from API 26, so older devices get no tooltip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.itemView.tooltipText = holder.itemView.context.getString(color.name)
        }

        holder.itemView.setOnClickListener {
            onSelectedColor(color)
            // Rebinding every row moves the marker, since each bind rereads the player's color.
            notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        return colors[position].color.toLong()
    }

    override fun getItemCount(): Int {
        return colors.size
    }
}
