/*
 * Declares the contract for consumable counters and flags: the revert count, extra unlocked
 * levels, and switches for ads, rewarded ads, an ad before the next game and an unlock-level
 * button.
 */
package dev.rennolor.core.repository

interface ConsumablesRepository {
    fun removeRevert()

    fun getRevertCount(): Int

    fun setReverts(count: Int)

    fun updateRewardedAds(showAds: Boolean)

    fun updateAds(showAds: Boolean)

    fun showAds(): Boolean

    fun showRewardedAds(): Boolean

    fun getExtraUnlockedLevels(): Int

    fun addExtraUnlockedLevels()

    fun setExtraUnlockedLevels(count: Int)

    fun addReverts(value: Int)

    fun showAdOnNextGame(): Boolean

    fun setAdOnNextGame(status: Boolean)

    fun showUnlockLevelButton(): Boolean

    fun enableUnlockLevelButton()
}
