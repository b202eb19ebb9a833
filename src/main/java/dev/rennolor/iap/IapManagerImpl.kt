/*
 * Wraps the billing manager for the premium and no-ads products, reading ownership from its
 * purchase stream. The sales flag, set through setSalesEnabled, picks which premium product
 * premiumItem looks up and chargePremium buys. It is read only when those run, so it must be set
 * before them to take effect.
 */
package dev.rennolor.iap

import android.app.Activity
import dev.rennolor.iap.model.BasicSkuDetail
import dev.rennolor.iap.model.InGamePurchase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class IapManagerImpl(
    private val billingManager: BillingManager,
) : IapManager {
    private var salesEnabled = false

    /**
     * The 50% product while sales are on.
     */
    private val premiumSku get() = if (salesEnabled) Iap.PremiumApp50 else Iap.PremiumApp

    /**
     * Emits the premium product once, or completes empty when premium is already owned.
     */
    override val premiumItem: Flow<BasicSkuDetail> = flow {
        // Only the first purchase list is read, so the flow checks ownership once and does not
        // follow later purchases.
        if (!isPremium(billingManager.listenPurchases().first())) {
            val sku = premiumSku
            // With no matching detail nothing is emitted; isOffer is true only for the sale
            // product.
            billingManager.fetchSkuDetails(listOf(sku)).first()
                .firstOrNull { it.sku == sku }
                ?.let { emit(BasicSkuDetail(it.price, sku == Iap.PremiumApp50)) }
        }
    }

    override suspend fun chargePremium(activity: Activity, onFail: () -> Unit) {
        // A false from launchBillingFlow is the only case that calls onFail.
        if (!billingManager.launchBillingFlow(activity, premiumSku)) {
            onFail()
        }
    }

    override fun listenNoAdsBetweenLevel(): Flow<Boolean> =
        billingManager.listenPurchases().map { purchases ->
            purchases.any { it.sku == Iap.NoAdsBetweenLevels }
        }

    override fun listenToPremium(): Flow<Boolean> = billingManager.listenPurchases().map(::isPremium)

    override fun setSalesEnabled(enabled: Boolean) {
        salesEnabled = enabled
    }

    private fun isPremium(purchases: List<InGamePurchase>) =
        purchases.any { it.sku == Iap.PremiumApp || it.sku == Iap.PremiumApp50 }
}
