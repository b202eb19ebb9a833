/*
 * Requests the store review flow, launches it over the given activity, and reports each outcome to
 * analytics as a "Review Request" event.
 */
package dev.rennolor.hexo.google

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManagerFactory
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics

/**
 * Asks the store for its review dialog; the store decides whether it shows. A failure is only
 * logged, so the game goes on.
 */
class PlayStoreReviewManagerImpl(
    private val context: Context,
    private val analyticsManager: AnalyticsManager,
) : PlayStoreReviewManager {
    override fun tryRequestReview(activity: Activity) {
        try {
            // Creating the manager or requesting the flow can throw at once, which goes to the
            // catch; a later failure arrives through the request task instead.
            val reviewManager = ReviewManagerFactory.create(context)
            reviewManager.requestReviewFlow().addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    // "success" is sent once the launch task completes; that task's own result is
                    // not read.
                    reviewManager.launchReviewFlow(activity, request.result).addOnCompleteListener {
                        sendResult("success")
                    }
                } else {
                    sendResult("failure", request.exception)
                }
            }
        } catch (e: Exception) {
            sendResult("failure", e)
        }
    }

    /**
     * The error entry is the exception's message, or empty text when there is no exception or no
     * message.
     */
    private fun sendResult(result: String, error: Exception? = null) {
        analyticsManager.sendEvent(
            Analytics.GenericEvent(
                "Review Request",
                mapOf("result" to result, "error" to error?.message.orEmpty()),
            )
        )
    }
}
