/*
 * Defines the cloud save record and converts it to and from a string map: toHashMap writes each
 * field as text along with an id, and toCloudSave reads such a map back, using defaults for fields
 * that are missing or not integers.
 */
package dev.rennolor.hexo.cloud.models

/**
 * The settings and counters are Int values, while save is one string that is copied through
 * unchanged.
 */
data class CloudSave(
    val sounds: Int,
    val music: Int,
    val vibrate: Int,
    val hexColor: Int,
    val hexSymbol: Int,
    val showAds: Int,
    val showRewardAds: Int,
    val revertCount: Int,
    val extraUnlockedLevels: Int,
    val showUnlockButton: Int,
    val save: String,
)

/**
 * toCloudSave never reads the id entry, so the id is lost on a round trip.
 */
fun CloudSave.toHashMap(id: String): Map<String, String> {
    return mapOf(
        "id" to id,
        "sounds" to sounds.toString(),
        "music" to music.toString(),
        "vibrate" to vibrate.toString(),
        "hexColor" to hexColor.toString(),
        "hexSymbol" to hexSymbol.toString(),
        "showAds" to showAds.toString(),
        "showRewardAds" to showRewardAds.toString(),
        "revertCount" to revertCount.toString(),
        "extraUnlockedLevels" to extraUnlockedLevels.toString(),
        "showUnlockButton" to showUnlockButton.toString(),
        "save" to save,
    )
}

/**
 * A missing save key becomes the text "null", because toString on null returns that word.
 */
fun Map<String, Any?>.toCloudSave(): CloudSave {
    return CloudSave(
        sounds = get("sounds").parseInt(defaultValue = 1),
        music = get("music").parseInt(defaultValue = 1),
        vibrate = get("vibrate").parseInt(defaultValue = 1),
        hexColor = get("hexColor").parseInt(defaultValue = 0),
        hexSymbol = get("hexSymbol").parseInt(defaultValue = 0),
        showAds = get("showAds").parseInt(defaultValue = 1),
        showRewardAds = get("showRewardAds").parseInt(defaultValue = 1),
        revertCount = get("revertCount").parseInt(defaultValue = 3),
        extraUnlockedLevels = get("extraUnlockedLevels").parseInt(defaultValue = 0),
        showUnlockButton = get("showUnlockButton").parseInt(defaultValue = 1),
        save = get("save").toString(),
    )
}

// Missing or non-numeric values fall back to the given default.
private fun Any?.parseInt(defaultValue: Int): Int = toString().toIntOrNull() ?: defaultValue
