// Stands in for the Play store's billing (not served here): it lists the app's products, never
// completes a purchase and owns none, unless a test calls addOwnedPurchase.
package dev.rennolor.iap

import android.app.Activity
import com.android.billingclient.api.SkuDetails
import dev.rennolor.iap.model.InGamePurchase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf

class BillingManagerImpl : BillingManager {
    private var connected = false

    private val purchases = MutableStateFlow(emptyList<InGamePurchase>())

    override fun setup() {
        connected = true
    }

    override suspend fun fetchSkuDetails(skuList: List<String>): Flow<List<SkuDetails>> =
        flowOf(skuList.filter { it in Iap.all() }.map { SkuDetails(it, PRICE) })

    override suspend fun launchBillingFlow(activity: Activity, sku: String) = false

    override fun listenPurchases(): Flow<List<InGamePurchase>> = purchases

    override fun isConnected() = connected

    /**
     * For tests only: the player now owns [sku].
     */
    fun addOwnedPurchase(sku: String) {
        purchases.value = purchases.value + InGamePurchase(sku)
    }

    companion object {
        private const val PRICE = "1.99 €"
    }
}
