/*
 * Callable action that shows the error warning and keeps it in the activity's warning field.
 */
package dev.rennolor.hexo.game

import dev.rennolor.hexo.R
import dev.rennolor.hexo.ui.showWarning

class ShowErrorWarningAction(
    private val activity: GameActivity,
) : (() -> Unit) {
    override fun invoke() {
        activity.warning =
            activity.showWarning(R.string.error)
    }
}
