/*
 * Price text of a product, and whether it is the sale offer.
 */
package dev.rennolor.iap.model

data class BasicSkuDetail(
    val price: String,
    val isOffer: Boolean,
)
