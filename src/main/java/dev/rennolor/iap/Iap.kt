/*
 * Holds the three product ID strings, and all() returns them in declaration order.
 */
package dev.rennolor.iap

object Iap {
    const val PremiumApp = "premium_app"
    const val PremiumApp50 = "premium_app_50"
    const val NoAdsBetweenLevels = "no_ads_between_levels"

    fun all() = listOf(PremiumApp, PremiumApp50, NoAdsBetweenLevels)
}
