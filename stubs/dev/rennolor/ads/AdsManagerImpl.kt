// Stands in for the ad network (not served here): no ad is shown, an interstitial closes at once
// and a rewarded ad counts as watched to the end.
package dev.rennolor.ads

import android.app.Activity
import android.content.Context

class AdsManagerImpl : AdsManager {
    override fun setup(context: Context) = Unit

    override fun showInterstitialAd(activity: Activity, onClosed: () -> Unit) = onClosed()

    override fun showRewardedAd(activity: Activity, onRewarded: () -> Unit, onFailed: () -> Unit) =
        onRewarded()
}
