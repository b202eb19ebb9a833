package dev.rennolor.iap.model

/**
 * A product the player owns, by its id (one of [dev.rennolor.iap.Iap]).
 */
data class InGamePurchase(
    val sku: String,
)
