// Stands in for Firebase Crashlytics (not served here): messages and exceptions are logged.
package com.google.firebase.crashlytics

import timber.log.Timber

class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Timber.i("%s", message)
    }

    fun recordException(throwable: Throwable) {
        Timber.e(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        fun getInstance() = instance
    }
}
