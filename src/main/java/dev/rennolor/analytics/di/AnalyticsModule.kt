/*
 * Registers one AnalyticsManagerImpl in Koin as a singleton, so every request for AnalyticsManager
 * gets that same instance.
 */
package dev.rennolor.analytics.di

import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.AnalyticsManagerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val analyticsModule = module {
    single { AnalyticsManagerImpl() } bind AnalyticsManager::class
}
