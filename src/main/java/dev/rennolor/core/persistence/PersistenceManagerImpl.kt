/*
 * Keeps key-value data in a private SharedPreferences file, passing each PersistenceManager call
 * straight through. A missing key gives the caller's default, or null for strings. Each write
 * opens its own editor and calls apply, so the new value is readable at once while the disk write
 * happens later.
 */
package dev.rennolor.core.persistence

import android.content.Context

class PersistenceManagerImpl(context: Context) : PersistenceManager {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * A key that was stored with another type makes these getters throw ClassCastException.
     */
    override fun getBoolean(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun getInt(key: String, defaultValue: Int) = preferences.getInt(key, defaultValue)

    override fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    override fun getString(key: String): String? = preferences.getString(key, null)

    override fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun removeKey(key: String) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        /**
         * Renaming this opens a different file, and values saved under the old name are no longer
         * found.
         */
        private const val PREFERENCES_NAME = "hexo"
    }
}
