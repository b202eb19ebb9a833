package dev.rennolor.core.persistence

interface PersistenceManager {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean)

    fun getInt(key: String, defaultValue: Int): Int

    fun putInt(key: String, value: Int)

    /**
     * Returns null when nothing is stored under the key.
     */
    fun getString(key: String): String?

    fun putString(key: String, value: String)

    fun removeKey(key: String)
}
