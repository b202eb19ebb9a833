/*
 * Registers single billing and IAP managers; IapManagerImpl takes the single BillingManager
 * through get(), so both share one instance.
 */
package dev.rennolor.iap.di

import dev.rennolor.iap.BillingManager
import dev.rennolor.iap.BillingManagerImpl
import dev.rennolor.iap.IapManager
import dev.rennolor.iap.IapManagerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val billingModule = module {
    single { BillingManagerImpl() } bind BillingManager::class
    single { IapManagerImpl(get()) } bind IapManager::class
}
