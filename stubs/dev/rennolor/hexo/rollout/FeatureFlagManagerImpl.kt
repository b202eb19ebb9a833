// Stands in for remote config (not served here): the flags are the app's own defaults from
// res/values/feature_flags.xml.
package dev.rennolor.hexo.rollout

import android.content.Context
import dev.rennolor.hexo.R

class FeatureFlagManagerImpl(
    private val context: Context,
) : FeatureFlagManager() {
    override var useInterstitialAd = false
        private set

    override var isWeekDaySalesEnabled = false
        private set

    init {
        read()
    }

    override suspend fun refresh() = read()

    private fun read() {
        useInterstitialAd = context.resources.getBoolean(R.bool.use_interstitial_ad)
        isWeekDaySalesEnabled = context.resources.getBoolean(R.bool.is_week_day_sales_enabled)
    }
}
