/*
 * Looks up a level cell's views once per holder, so binding avoids repeated findViewById calls.
 */
package dev.rennolor.hexo.level_list.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import dev.rennolor.hexo.R

class LevelListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * These lookups are nullable because a layout may lack either view; the background is
     * required.
     */
    val level = view.findViewById<TextView?>(R.id.level)
    val tutorialIcon = view.findViewById<AppCompatImageView?>(R.id.tutorialIcon)
    val background: AppCompatImageView = view.findViewById(R.id.hex_background)
}
