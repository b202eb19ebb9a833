/*
 * Models every analytics event as a sealed hierarchy in which each subtype fixes the event name
 * sent. Subtypes that carry data turn it into string parameters. Fixed events are singleton
 * objects with no parameters. Events with data are classes built for each use.
 */
package dev.rennolor.analytics.model

/**
 * An event sent to analytics: its name and its parameters.
 */
sealed class Analytics(
    val name: String,
    val params: Map<String, String> = emptyMap(),
) {
    /**
     * Events without data share one instance each, and their params stay the empty default map.
     */
    object AppOpen : Analytics("app_open")
    object OpenAbout : Analytics("open_about")
    object ClickOnMusicBy : Analytics("click_on_music_by")
    object ClickOnLicenses : Analytics("click_on_licenses")
    object AdInterstitial : Analytics("ad_interstitial")
    object AdReward : Analytics("ad_reward")
    object QuitGameScreen : Analytics("quit_game_screen")
    object LevelCompleted : Analytics("level_completed")
    object TiedGame : Analytics("tied_game")
    object RevertTurn : Analytics("revert_turn")
    object GetMoreReverts : Analytics("get_more_reverts")
    object RestartLevel : Analytics("restart_level")
    object RevertTurnInf : Analytics("revert_turn_inf")
    object UnlockNextLevel : Analytics("unlock_next_level")
    object StartTutorial : Analytics("start_tutorial")
    object ClickOnLockedLevel : Analytics("click_on_locked_level")
    object RemoveAdsFromLevel : Analytics("remove_ads_from_level")
    object OpenRewards : Analytics("open_rewards")
    object SymbolLocked : Analytics("symbol_locked")
    object OpenSettings : Analytics("open_settings")
    object ReachedLastLevel : Analytics("reached_last_level")

    /**
     * The only subtype whose event name comes from the caller rather than being fixed.
     */
    class GenericEvent(name: String, params: Map<String, String>) : Analytics(name, params)
    /**
     * Values become strings through templates, so ClickOnLevel(7) yields name "click_on_level" and
     * params {"levelId" to "7"}.
     */
    class ClickOnLevel(levelId: Int) : Analytics("click_on_level", mapOf("levelId" to "$levelId"))
    class LoadPage(pageId: Int) : Analytics("load_page", mapOf("pageId" to "$pageId"))
    /**
     * Here the constructor's name is the colour, stored under the "color" key, while the event
     * name stays "color_selected".
     */
    class ColorSelected(name: String) : Analytics("color_selected", mapOf("color" to name))
    class SymbolSelected(symbol: Int) : Analytics("symbol_selected", mapOf("symbol" to "$symbol"))
    class SoundChanged(enabled: Boolean) : Analytics("sound_changed", mapOf("enabled" to "$enabled"))
    class MusicChanged(enabled: Boolean) : Analytics("music_changed", mapOf("enabled" to "$enabled"))
    class HapticFeedbackChanged(enabled: Boolean) :
        Analytics("haptic_feedback_changed", mapOf("enabled" to "$enabled"))
}
