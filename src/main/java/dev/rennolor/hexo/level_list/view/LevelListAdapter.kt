/*
 * Shows one page of levels in a RecyclerView, using the tutorial layout for id 0 and the standard
 * hex layout for any other id. bindPage replaces the whole list, and each bind then colors, dims
 * and sets a tooltip on a cell from its level's completed and active flags. Taps on a cell are
 * passed to onLevelSelected.
 */
package dev.rennolor.hexo.level_list.view

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import dev.rennolor.hexo.R
import dev.rennolor.level.model.Level

class LevelListAdapter(
    private val onLevelSelected: ((Level) -> Unit)
) : RecyclerView.Adapter<LevelListViewHolder>() {

    private val levels = mutableListOf<Level>()

    init {
        // Stable ids come from Level.id, so ids within a page must be distinct.
        setHasStableIds(true)
    }

    fun bindPage(pageItems: List<Level>) {
        levels.clear()
        levels.addAll(pageItems)
        // The whole list is notified because the page is swapped in one go, with no diff.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return levels[position].id.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Id 0 gives view type 1, the tutorial layout; any other id, for example 7, gives type 0.
        return if (levels[position].id == 0) {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelListViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = if (viewType == 0) {
            layoutInflater.inflate(R.layout.item_level_selector, parent, false)
        } else {
            layoutInflater.inflate(R.layout.item_level_selector_tutorial, parent, false)
        }
        return LevelListViewHolder(view)
    }

    override fun onBindViewHolder(holder: LevelListViewHolder, position: Int) {
        val level = levels[position]
        val context = holder.itemView.context
        val color = ContextCompat.getColor(context, R.color.uncompleted_level)
        // Despite its name, this holds a color: uncompleted_level when completed is 0, otherwise
        // background_color.
        val text = if (level.completed == 0) {
            color
        } else {
            ContextCompat.getColor(context, R.color.background_color)
        }

        // Either view may be missing from the inflated layout, so each is styled only if it was
        // found.
        holder.level?.apply {
            this.text = level.id.toString()
            setTextColor(text)
        }

        holder.tutorialIcon?.let {
            ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(text))
        }

        // Every branch resets the drawable, alpha and tint, so a recycled holder keeps nothing
        // from its last level; levels that are neither completed nor active are dimmed to 0.35.
        if (level.completed == 1) {
            holder.level?.alpha = 1.0f
            holder.background.setImageResource(R.drawable.hex_solid)
            holder.background.alpha = 1.0f
            ImageViewCompat.setImageTintList(
                holder.background,
                ColorStateList.valueOf(color)
            )
        } else if (level.active) {
            holder.level?.alpha = 1.0f
            holder.background.setImageResource(R.drawable.hex_level_selector)
            holder.background.alpha = 1.0f
            ImageViewCompat.setImageTintList(
                holder.background,
                ColorStateList.valueOf(color)
            )
        } else {
            holder.level?.alpha = 0.35f
            holder.background.setImageResource(R.drawable.hex_level_selector)
            holder.background.alpha = 0.35f
            ImageViewCompat.setImageTintList(
                holder.background,
                ColorStateList.valueOf(color)
            )
        }

        // The listener captures the level of this bind and is replaced on each rebind.
        holder.itemView.setOnClickListener {
            onLevelSelected.invoke(level)
        }

        // The tooltip follows whichever view exists; the last branch clears it so a recycled view
        // drops an old tooltip.
        if (holder.level != null) {
            TooltipCompat.setTooltipText(
                holder.itemView,
                context.getString(
                    R.string.level_name,
                    level.id
                )
            )
        } else if (holder.tutorialIcon != null) {
            TooltipCompat.setTooltipText(
                holder.itemView,
                context.getString(R.string.tutorial)
            )
        } else {
            TooltipCompat.setTooltipText(
                holder.itemView,
                null
            )
        }
    }

    override fun getItemCount(): Int = levels.size
}
