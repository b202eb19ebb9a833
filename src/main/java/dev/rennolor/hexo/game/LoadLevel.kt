package dev.rennolor.hexo.game

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

inline fun loadLevel(activity: GameActivity, levelId: Int) {
    // Fall back to loading the level through the view model when no fragment was loaded.
    if (!activity.loadFragment(levelId, false)) {
        // Launched in lifecycleScope, so the send is cancelled if the activity is destroyed first.
        activity.lifecycleScope.launch {
            sendLoadLevel(activity, levelId)
        }
    }
}
