/*
 * Declares the one call that asks the store for a review over an activity.
 */
package dev.rennolor.hexo.google

import android.app.Activity

interface PlayStoreReviewManager {
    fun tryRequestReview(activity: Activity)
}
