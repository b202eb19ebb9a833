/*
 * Holds the selection backdrop and the symbol image of one symbol row, found once per inflated
 * view.
 */
package dev.rennolor.hexo.rewards.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import dev.rennolor.hexo.R

class SymbolViewHolder(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    val selected: View = itemView.findViewById(R.id.selected)
    val symbol: AppCompatImageView = itemView.findViewById(R.id.symbol)
}
