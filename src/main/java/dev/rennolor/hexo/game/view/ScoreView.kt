/*
 * Shows one score as a tinted hex tile whose number counts toward each newly bound value. The
 * constructors inflate the tile layout and cache its views, and bind then sets the tint, tooltip,
 * selection marker and animated number.
 */
package dev.rennolor.hexo.game.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import dev.rennolor.hexo.R
import me.relex.circleindicator.R as CircleR

class ScoreView : RelativeLayout {
    private lateinit var background: AppCompatImageView
    private lateinit var selectedView: AppCompatImageView
    private lateinit var text: TextView

    constructor(context: Context) : super(context) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * All three constructors end here. Each lookup below throws if its view is not the expected
     * type.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_score, this)

        background = findViewById(R.id.hex_background)

        // This id comes from the circle indicator library's resources, not the app's own.
        selectedView = findViewById(CircleR.id.selected)

        text = findViewById(R.id.level)
    }

    fun bind(
        score: Int,
        color: Int,
        tooltip: String,
        selected: Boolean,
    ) {
        // color is a color resource id, resolved here to a packed color value before tinting.
        val colorRes = ContextCompat.getColor(context, color)
        ImageViewCompat.setImageTintList(background, ColorStateList.valueOf(colorRes))
        // Counts from the number now on screen, and empty or non-numeric text counts from 0, so a
        // first bind with 5 animates from 0 to 5.
        val lastScore = text.text.toString().toIntOrNull() ?: 0
        startCountAnimation(lastScore, score)
        // A score of zero or below hides the whole tile, not just the number.
        visibility = if (score > 0) View.VISIBLE else View.GONE
        TooltipCompat.setTooltipText(background, tooltip)
        selectedView.visibility = if (selected) View.VISIBLE else View.GONE
    }

    private fun startCountAnimation(from: Int, to: Int) {
        val animator = ValueAnimator.ofInt(from, to)
        // Over 250 ms the text steps through each integer between the two scores.
        animator.duration = 250
        animator.addUpdateListener { animation ->
            text.text = animation.animatedValue.toString()
        }
        animator.start()
    }
}
