// Stands in for the analytics backend (not served here): each event is logged with its parameters.
package dev.rennolor.analytics

import android.content.Context
import dev.rennolor.analytics.model.Analytics
import timber.log.Timber

class AnalyticsManagerImpl : AnalyticsManager {
    /**
     * There is no backend to connect to.
     */
    override fun setup(context: Context) = Unit

    override fun sendEvent(event: Analytics) {
        Timber.i("Analytics event %s %s", event.name, event.params)
    }
}
