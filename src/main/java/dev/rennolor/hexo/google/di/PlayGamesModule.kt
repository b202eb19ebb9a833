/*
 * Declares Koin singletons for the Play Games and Play Store review managers, each registered
 * under its interface type.
 */
package dev.rennolor.hexo.google.di

import android.content.Context
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.hexo.google.PlayGamesManagerImpl
import dev.rennolor.hexo.google.PlayStoreReviewManager
import dev.rennolor.hexo.google.PlayStoreReviewManagerImpl
import dev.rennolor.service.CrashReporter
import org.koin.dsl.bind
import org.koin.dsl.module

val playGamesModule = module {
    // Context and CrashReporter must be defined in another loaded Koin module.
    single { PlayGamesManagerImpl(get<Context>(), get<CrashReporter>()) } bind PlayGamesManager::class
    single { PlayStoreReviewManagerImpl(get<Context>(), get<AnalyticsManager>()) } bind PlayStoreReviewManager::class
}
