/*
 * Events the main screen and MainViewModel exchange: UI requests, the business unlock action and
 * page-navigation signals.
 */
package dev.rennolor.hexo.main.viewmodel

sealed class MainEvent {
    // UI Event
    object Refresh : MainEvent()
    object RequestUnlockNextLevel : MainEvent()
    object RequestUnlockLevelAd : MainEvent()

    // Business event
    object UnlockNextLevel : MainEvent()

    // Child event
    object RequestBackToInitialPage : MainEvent()
    data class BackToInitialPage(val page: Int) : MainEvent()
}
