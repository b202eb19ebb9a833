/*
 * Contract for analytics: a setup step that takes a Context, and sending an Analytics event.
 */
package dev.rennolor.analytics

import android.content.Context
import dev.rennolor.analytics.model.Analytics

interface AnalyticsManager {
    fun setup(context: Context)

    fun sendEvent(event: Analytics)
}
