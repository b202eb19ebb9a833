// Stands in for Cloud Firestore's DocumentSnapshot (not served here), see FirebaseFirestore.
package com.google.firebase.firestore

/**
 * [data] is null when the document does not exist.
 */
class DocumentSnapshot internal constructor(
    val data: Map<String, Any?>?,
)
