/*
 * Declares premium handling. chargePremium reports failure through a callback instead of a return
 * value, while the ad-free state, premium state and premium item are exposed as flows.
 */
package dev.rennolor.iap

import android.app.Activity
import dev.rennolor.iap.model.BasicSkuDetail
import kotlinx.coroutines.flow.Flow

interface IapManager {
    suspend fun chargePremium(
        activity: Activity,
        onFail: () -> Unit,
    )

    fun listenNoAdsBetweenLevel(): Flow<Boolean>

    fun listenToPremium(): Flow<Boolean>

    fun setSalesEnabled(enabled: Boolean)

    val premiumItem: Flow<BasicSkuDetail>
}
