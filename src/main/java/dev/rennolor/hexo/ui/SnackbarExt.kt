/*
 * Shows a long snackbar on the activity's content view, from either a string resource or plain
 * text. It returns the snackbar already shown.
 */
package dev.rennolor.hexo.ui

import android.app.Activity
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

fun Activity.showWarning(@StringRes text: Int): Snackbar {
    return Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).apply {
        show()
    }
}

fun Activity.showWarning(text: String): Snackbar {
    return Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).apply {
        show()
    }
}
