/*
 * Implements the consumables contract on the injected PersistenceManager, keeping each counter and
 * flag under its own key. Counter updates read the current value through the getter and write back
 * the new value. A missing key therefore starts from its default, which is 3 reverts or 0 extra
 * levels.
 */
package dev.rennolor.core.repository

import dev.rennolor.core.persistence.PersistenceManager

class ConsumablesRepositoryImpl(
    private val persistenceManager: PersistenceManager,
) : ConsumablesRepository {
    companion object {
        private const val REVERTS_COUNT = "reverts"
        private const val REWARDED_ADS_ENABLED = "rewarded_ads_enabled"
        private const val ADS_ENABLED = "ads_enabled"
        private const val EXTRA_UNLOCKED_LEVELS = "extra_unlocked_levels"
        private const val SHOW_AD_ON_NEXT_GAME = "show_ad_on_next_game"
        private const val ENABLED_UNLOCK_LEVEL = "enabled_unlock_level"
    }

    /**
     * Decrements but never goes below zero. With 0 stored the count stays 0, and with nothing
     * stored the default 3 becomes 2.
     */
    override fun removeRevert() {
        persistenceManager.putInt(REVERTS_COUNT, (getRevertCount() - 1).coerceAtLeast(0))
    }

    /**
     * Adds value with no bound applied. With nothing stored, adding 2 gives 5.
     */
    override fun addReverts(value: Int) {
        persistenceManager.putInt(REVERTS_COUNT, getRevertCount() + value)
    }

    override fun getRevertCount(): Int {
        return persistenceManager.getInt(REVERTS_COUNT, 3)
    }

    override fun setReverts(count: Int) {
        persistenceManager.putInt(REVERTS_COUNT, count)
    }

    override fun updateRewardedAds(showAds: Boolean) {
        persistenceManager.putBoolean(REWARDED_ADS_ENABLED, showAds)
    }

    override fun updateAds(showAds: Boolean) {
        persistenceManager.putBoolean(ADS_ENABLED, showAds)
    }

    override fun showAds(): Boolean {
        return persistenceManager.getBoolean(ADS_ENABLED, true)
    }

    override fun showRewardedAds(): Boolean {
        return persistenceManager.getBoolean(REWARDED_ADS_ENABLED, true)
    }

    override fun getExtraUnlockedLevels(): Int {
        return persistenceManager.getInt(EXTRA_UNLOCKED_LEVELS, 0)
    }

    override fun addExtraUnlockedLevels() {
        persistenceManager.putInt(EXTRA_UNLOCKED_LEVELS, getExtraUnlockedLevels() + 1)
    }

    override fun setExtraUnlockedLevels(count: Int) {
        persistenceManager.putInt(EXTRA_UNLOCKED_LEVELS, count)
    }

    /**
     * True only when the pending flag is set and general ads are still enabled. Turning ads off
     * suppresses a queued ad without clearing the flag.
     */
    override fun showAdOnNextGame(): Boolean {
        return persistenceManager.getBoolean(SHOW_AD_ON_NEXT_GAME, false) && showAds()
    }

    override fun setAdOnNextGame(status: Boolean) {
        persistenceManager.putBoolean(SHOW_AD_ON_NEXT_GAME, status)
    }

    override fun showUnlockLevelButton(): Boolean {
        return persistenceManager.getBoolean(ENABLED_UNLOCK_LEVEL, false)
    }

    /**
     * Only ever writes true; this class has no call that turns the flag back off.
     */
    override fun enableUnlockLevelButton() {
        persistenceManager.putBoolean(ENABLED_UNLOCK_LEVEL, true)
    }
}
