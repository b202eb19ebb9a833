// Stands in for Cloud Firestore's CollectionReference (not served here), see FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class CollectionReference internal constructor(
    private val documents: MutableMap<String, Map<String, Any?>>,
) {
    fun document(documentPath: String) = DocumentReference(documentPath, documents)

    /**
     * Stores [data] as a new document under a generated id.
     */
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val document = document(UUID.randomUUID().toString())
        document.set(data)
        return Tasks.forResult(document)
    }
}
