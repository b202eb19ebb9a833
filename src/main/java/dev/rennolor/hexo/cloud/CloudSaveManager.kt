/*
 * Contract for sending local game state to cloud storage and restoring it.
 */
package dev.rennolor.hexo.cloud

interface CloudSaveManager {
    suspend fun uploadSave()
    suspend fun fetchSave()
}
