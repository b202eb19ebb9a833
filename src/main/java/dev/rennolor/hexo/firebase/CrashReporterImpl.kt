/*
 * Forwards log messages and exceptions to Firebase Crashlytics through the CrashReporter
 * interface.
 */
package dev.rennolor.hexo.firebase

import com.google.firebase.crashlytics.FirebaseCrashlytics
import dev.rennolor.service.CrashReporter

class CrashReporterImpl : CrashReporter {
    /**
     * The Crashlytics instance is fetched on first use, not when this object is constructed.
     */
    private val instance by lazy {
        FirebaseCrashlytics.getInstance()
    }

    override fun log(message: String) {
        instance.log(message)
    }

    override fun recordException(throwable: Throwable) {
        instance.recordException(throwable)
    }
}
