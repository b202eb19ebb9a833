/*
 * Lists the badge symbols from the badge repository and locks the ones beyond the player's
 * progress. The count of completed levels is taken once, when the adapter is built. Each bind
 * compares the row's position against that count. Unlocked rows show the symbol with a backdrop
 * that is fully opaque for the symbol saved in preferences and faint otherwise. Tapping an
 * unlocked row reports the symbol and rebinds all rows. Locked rows show a dimmed symbol, and
 * tapping one reports the symbol with a computed level requirement.
 */
package dev.rennolor.hexo.rewards.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.R
import dev.rennolor.hexo.player.repository.BadgeRepository
import dev.rennolor.level.repository.LevelRepository

class SymbolAdapter(
    badgeRepository: BadgeRepository,
    private val preferencesRepository: PreferencesRepository,
    levelRepository: LevelRepository,
    private val onSymbolSelected: (Int) -> Unit,
    private val onTapLocked: (Int, Int) -> Unit,
) : RecyclerView.Adapter<SymbolViewHolder>() {
    private val symbols: List<Int> = badgeRepository.badges
    /**
     * Completed levels are counted only here, with a floor of 2; with none completed, position 0
     * unlocks (0 ≤ 2) and position 1 stays locked (3 > 2).
     */
    private val maxUnlocked = levelRepository.getLevels().filter { it.completed == 1 }.count().coerceAtLeast(2)

    init {
        @Suppress("LeakingThis")
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return symbols[position].toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymbolViewHolder {
        return SymbolViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_symbol_picker, parent, false),
        )
    }

    override fun onBindViewHolder(holder: SymbolViewHolder, position: Int) {
        val selectedSymbol = preferencesRepository.getUserSymbol()
        val symbol = symbols[position]
        // For example, with 7 completed levels, positions 0, 1 and 2 unlock (0, 3, 6), while
        // position 3 (9) is locked.
        val isUnlocked = position * 3 <= maxUnlocked
        // The result is truncated, so position 3 gives 10.5, reported as 10.
        val levelRequired = (position * 3.5).toInt()

        if (isUnlocked) {
            holder.selected.visibility = View.VISIBLE
            holder.selected.alpha = if (selectedSymbol == symbol) 1f else .035f
            holder.symbol.alpha = 1f

            // A zero entry has no drawable, so its row shows only the backdrop and selecting it
            // reports 0.
            if (symbol != 0) {
                holder.symbol.visibility = View.VISIBLE
                holder.symbol.setImageResource(symbol)
            } else {
                holder.symbol.visibility = View.GONE
            }

            holder.itemView.setOnClickListener {
                onSymbolSelected(symbol)
                notifyDataSetChanged()
            }
        } else {
            // INVISIBLE keeps the backdrop's layout space, so locked rows stay the same size as
            // unlocked ones.
            holder.selected.visibility = View.INVISIBLE
            holder.symbol.apply {
                alpha = 0.25f
                visibility = View.VISIBLE
                setImageResource(symbol)
            }

            holder.itemView.setOnClickListener {
                onTapLocked(symbols[position], levelRequired)
            }
        }
    }

    override fun getItemCount(): Int {
        return symbols.count()
    }
}
