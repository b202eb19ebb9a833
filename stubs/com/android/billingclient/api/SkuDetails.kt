// Stands in for the Play Billing library's SkuDetails (not served here): a product id and its price.
package com.android.billingclient.api

class SkuDetails(
    val sku: String,
    val price: String,
)
