/*
 * Declares two boolean flags and a suspending refresh for subclasses to implement.
 */
package dev.rennolor.hexo.rollout

abstract class FeatureFlagManager {
    abstract val useInterstitialAd: Boolean

    abstract val isWeekDaySalesEnabled: Boolean

    abstract suspend fun refresh()
}
