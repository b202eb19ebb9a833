/*
 * Declares billing operations: connection setup and a connection check, SKU details fetched as a
 * flow, a purchase launch for one SKU returning a Boolean, and a stream of purchases.
 */
package dev.rennolor.iap

import android.app.Activity
import com.android.billingclient.api.SkuDetails
import dev.rennolor.iap.model.InGamePurchase
import kotlinx.coroutines.flow.Flow

interface BillingManager {
    fun setup()

    suspend fun fetchSkuDetails(skuList: List<String>): Flow<List<SkuDetails>>

    suspend fun launchBillingFlow(
        activity: Activity,
        sku: String,
    ): Boolean

    fun listenPurchases(): Flow<List<InGamePurchase>>

    fun isConnected(): Boolean
}
