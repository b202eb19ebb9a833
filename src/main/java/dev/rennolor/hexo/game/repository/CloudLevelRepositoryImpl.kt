/*
 * Saves each level map as a new Firestore document with a generated id in the "levels" collection;
 * the write runs asynchronously, so saveLevel returns before it finishes and the outcome is only
 * logged.
 */
package dev.rennolor.hexo.game.repository

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import timber.log.Timber

class CloudLevelRepositoryImpl : CloudLevelRepository {
    /**
     * Resolved on first use, not when the repository is built.
     */
    private val db: FirebaseFirestore by lazy { Firebase.firestore }

    override fun saveLevel(saveMap: HashMap<String, String>) {
        db.collection(TABLE).add(saveMap)
            .addOnSuccessListener { documentReference ->
                Timber.v("Saved level with id ${documentReference.id}")
            }
            .addOnFailureListener { error ->
                Timber.e(error, "Fail to save level")
            }
    }

    companion object {
        const val TABLE = "levels"
    }
}
