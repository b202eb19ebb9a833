/*
 * Asks the cloud save manager to upload the save from a suspending context.
 */
package dev.rennolor.hexo.game

internal suspend fun GameActivity.uploadSaveOnPause() {
    cloudSaveManager.uploadSave()
}
