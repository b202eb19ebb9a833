/*
 * Draws one hex cell from four stacked image layers inflated from item_hex: a background, a
 * foreground that scales in and out to show ownership, an icon for selection or hints, and an
 * owner badge. Colors are MULTIPLY tints, where each color value is a resource id turned into a
 * color. bindToEditor takes only the hex, while bind adds flags for selection, hints, animation
 * and clickability; both send background taps to HexInteractable.tapOnHex and store the hex in
 * boundHex. The next bind reads that stored hex for the previous owner's color, and bindToEditor
 * returns early when the same hex comes back.
 */
package dev.rennolor.hexo.game.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import dev.rennolor.core.toColor
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.viewmodel.HexInteractable

class HexView : RelativeLayout {
    private lateinit var background: AppCompatImageView
    private lateinit var foreground: AppCompatImageView
    private lateinit var icon: AppCompatImageView
    private lateinit var badge: AppCompatImageView

    /**
     * Hex from the latest bind call, null before the first; both bind methods read its owner color
     * before replacing it at the end.
     */
    private var boundHex: Hex? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    /**
     * Every constructor calls this, so the four layer fields are assigned before any bind;
     * inflating with this as root attaches the item_hex children directly to this layout.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_hex, this)

        background = findViewById(R.id.hex_background)
        foreground = findViewById(R.id.hex_foreground)
        icon = findViewById(R.id.hex_icon)
        badge = findViewById(R.id.badge)
    }

    fun boundHex(): Hex? = boundHex

    /**
     * Binds a hex with no selection or hint state: empty hexes get the empty tint and no icon,
     * owned ones bounce their foreground and badge in, and the background is always clickable.
     */
    fun bindToEditor(hexInteractable: HexInteractable, hex: Hex) {
        if (hex.owner == null) {
            background.setColorFilter(
                R.color.player_empty.toColor(context),
                PorterDuff.Mode.MULTIPLY
            )

            icon.visibility = View.GONE
        } else {
            icon.visibility = View.GONE
        }

        // A hex equal to the last bound one skips the animations and listener setup below, so
        // rebinding the same cell does not restart its bounce.
        if (boundHex == hex) {
            return
        }

        if (hex.owner != null) {
            foreground.setColorFilter(hex.owner.color.toColor(foreground.context), PorterDuff.Mode.MULTIPLY)
            foreground.scaleX = 0f
            foreground.scaleY = 0f

            foreground.animate().apply {
                duration = 300
                interpolator = BounceInterpolator()
                scaleX(1f)
                scaleY(1f)
            }.start()

            // A badge of 0 means the owner has no badge; any other value is used as a drawable
            // resource id.
            if (hex.owner.badge != 0) {
                badge.visibility = View.VISIBLE
                badge.setImageResource(hex.owner.badge)
                badge.scaleX = 0.25f
                badge.scaleY = 0.25f

                badge.animate().apply {
                    duration = 200
                    interpolator = BounceInterpolator()
                    scaleX(1f)
                    scaleY(1f)
                }.start()
            } else {
                badge.visibility = View.GONE
            }

            // The background keeps the previous owner's color, or the empty color on a first bind
            // or after an empty hex, under the growing foreground.
            background.setColorFilter(
                (boundHex?.owner?.color ?: R.color.player_empty).toColor(background.context),
                PorterDuff.Mode.MULTIPLY
            )

            background.setOnClickListener { hexInteractable.tapOnHex(hex) }
            background.isClickable = true
        } else {
            // The foreground takes the previous owner's color and shrinks to nothing, so the old
            // color drains away over the empty background.
            foreground.setColorFilter(
                (boundHex?.owner?.color ?: R.color.player_empty).toColor(foreground.context),
                PorterDuff.Mode.MULTIPLY
            )
            foreground.scaleX = 1f
            foreground.scaleY = 1f

            foreground.animate().apply {
                duration = 300
                interpolator = BounceInterpolator()
                scaleX(0f)
                scaleY(0f)
            }.start()

            background.setColorFilter(
                R.color.player_empty.toColor(background.context),
                PorterDuff.Mode.MULTIPLY
            )

            background.setOnClickListener { hexInteractable.tapOnHex(hex) }
            background.isClickable = true

            badge.visibility = View.GONE
        }

        this.boundHex = hex
    }

    /**
     * Selected shows an alert icon when computer is set and a selection icon otherwise. Jumpable
     * and copyable show a hint icon in playerColor on empty, unselected cells, with jumpable
     * checked first. Animated chooses a bounce over an instant scale change.
     */
    fun bind(
        hexInteractable: HexInteractable,
        hex: Hex,
        animated: Boolean,
        clickable: Boolean,
        jumpable: Boolean,
        copyable: Boolean,
        selected: Boolean,
        computer: Boolean,
        playerColor: Int
    ) {
        // Owned or selected hexes show only a selection icon or none; empty, unselected hexes may
        // show a translucent jump or copy hint.
        if (hex.owner != null || selected) {
            if (selected) {
                if (computer) {
                    icon.setColorFilter(android.R.color.white.toColor(icon.context), PorterDuff.Mode.MULTIPLY)
                    icon.setImageResource(R.drawable.alert)
                    icon.visibility = VISIBLE
                    icon.alpha = 1.0f
                    // For a computer's selection the badge check further down also keeps the badge
                    // hidden.
                    badge.visibility = GONE
                } else {
                    icon.setColorFilter(android.R.color.white.toColor(icon.context), PorterDuff.Mode.MULTIPLY)
                    icon.setImageResource(R.drawable.selected)
                    icon.visibility = VISIBLE
                    icon.alpha = 1.0f
                }
            } else {
                icon.visibility = GONE
            }
        } else {
            if (jumpable) {
                background.setColorFilter(
                    R.color.player_empty_2.toColor(context),
                    PorterDuff.Mode.MULTIPLY
                )

                icon.setImageResource(R.drawable.icon_jump)
                icon.setColorFilter(
                    playerColor.toColor(icon.context),
                    PorterDuff.Mode.MULTIPLY
                )
                icon.visibility = View.VISIBLE
                // Hints stay at 45% opacity, fainter than the full-opacity selection icons.
                icon.alpha = 0.45f
            } else if (copyable) {
                background.setColorFilter(
                    R.color.player_empty_1.toColor(context),
                    PorterDuff.Mode.MULTIPLY
                )
                icon.setImageResource(R.drawable.icon_copy)
                icon.setColorFilter(
                    playerColor.toColor(icon.context),
                    PorterDuff.Mode.MULTIPLY
                )
                icon.visibility = View.VISIBLE
                icon.alpha = 0.45f
            } else {
                background.setColorFilter(
                    R.color.player_empty.toColor(context),
                    PorterDuff.Mode.MULTIPLY
                )

                icon.visibility = View.GONE
            }
        }

        if (hex.owner != null) {
            foreground.setColorFilter(hex.owner.color.toColor(foreground.context), PorterDuff.Mode.MULTIPLY)

            if (animated) {
                foreground.scaleX = 0f
                foreground.scaleY = 0f

                foreground.animate().apply {
                    duration = 300
                    interpolator = BounceInterpolator()
                    scaleX(1f)
                    scaleY(1f)
                }.start()
            } else {
                foreground.scaleX = 1f
                foreground.scaleY = 1f
            }

            background.setColorFilter(
                (boundHex?.owner?.color ?: R.color.player_empty).toColor(background.context),
                PorterDuff.Mode.MULTIPLY
            )

            background.setOnClickListener { hexInteractable.tapOnHex(hex) }
            // Set after setOnClickListener, which itself marks the view clickable, so a false flag
            // still takes effect.
            background.isClickable = clickable

            // Example: a badged owner on a hex the computer has selected leaves the badge GONE;
            // rebinding it unselected then finds the badge GONE and bounces it in from quarter
            // size.
            if (hex.owner.badge != 0 && !(selected && computer)) {
                // An already visible badge only swaps its image, so repeated binds of an owned hex
                // do not pulse it again.
                if (badge.visibility == View.GONE) {
                    badge.visibility = View.VISIBLE
                    badge.setImageResource(hex.owner.badge)

                    badge.scaleX = 0.25f
                    badge.scaleY = 0.25f

                    badge.animate().apply {
                        duration = 200
                        interpolator = BounceInterpolator()
                        scaleX(1f)
                        scaleY(1f)
                    }.start()
                } else {
                    badge.setImageResource(hex.owner.badge)
                }
            } else {
                badge.visibility = View.GONE
            }
        } else {
            // As in bindToEditor, the shrinking foreground carries the previous owner's color, or
            // the empty color when there was none.
            foreground.setColorFilter(
                (boundHex?.owner?.color ?: R.color.player_empty).toColor(foreground.context),
                PorterDuff.Mode.MULTIPLY
            )

            if (animated) {
                foreground.scaleX = 1f
                foreground.scaleY = 1f

                foreground.animate().apply {
                    duration = 300
                    interpolator = BounceInterpolator()
                    scaleX(0f)
                    scaleY(0f)
                }.start()
            } else {
                foreground.scaleX = 0f
                foreground.scaleY = 0f
            }

            background.setColorFilter(
                R.color.player_empty.toColor(background.context),
                PorterDuff.Mode.MULTIPLY
            )

            background.setOnClickListener { hexInteractable.tapOnHex(hex) }
            background.isClickable = clickable

            badge.visibility = View.GONE
        }

        // Stored last, so the tints above used the hex from the previous bind.
        this.boundHex = hex
    }
}
