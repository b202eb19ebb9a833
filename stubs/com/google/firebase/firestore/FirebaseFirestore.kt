// Stands in for Cloud Firestore (not served here): the documents are kept in memory for the life of
// the process, shared by every caller as a server would keep them.
package com.google.firebase.firestore

import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {
    private val collections = ConcurrentHashMap<String, ConcurrentHashMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String) =
        CollectionReference(collections.getOrPut(collectionPath) { ConcurrentHashMap() })

    companion object {
        private val instance = FirebaseFirestore()

        fun getInstance() = instance

        /**
         * Nothing here writes debug logs, so there is nothing to switch.
         */
        fun setLoggingEnabled(loggingEnabled: Boolean) = Unit
    }
}
