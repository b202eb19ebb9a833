/*
 * Reports an interstitial-ad analytics event each time this callback is invoked.
 */
package dev.rennolor.hexo.game

import dev.rennolor.analytics.model.Analytics

class AdInterstitialCallback(
    private val activity: GameActivity
) : () -> Unit {
    override fun invoke() {
        activity.analyticsManager.sendEvent(Analytics.AdInterstitial)
    }
}
