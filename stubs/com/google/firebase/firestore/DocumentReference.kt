// Stands in for Cloud Firestore's DocumentReference (not served here), see FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    val id: String,
    private val documents: MutableMap<String, Map<String, Any?>>,
) {
    /**
     * Replaces the whole document.
     */
    fun set(data: Map<String, Any?>): Task<Void> {
        documents[id] = data.toMap()
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(documents[id]))
}
