package dev.rennolor.ads

import android.app.Activity
import android.content.Context

interface AdsManager {
    fun setup(context: Context)

    fun showInterstitialAd(activity: Activity, onClosed: () -> Unit)

    /**
     * onRewarded runs only when the ad was watched to the end, onFailed when none could be shown.
     */
    fun showRewardedAd(activity: Activity, onRewarded: () -> Unit, onFailed: () -> Unit)
}
