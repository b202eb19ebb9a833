package dev.rennolor.core

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Resolves a colour resource id to its colour value.
 */
fun @receiver:ColorRes Int.toColor(context: Context): Int = ContextCompat.getColor(context, this)
