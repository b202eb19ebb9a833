/*
 * Registers one shared AdsManagerImpl in Koin, handed out wherever AdsManager is requested.
 */
package dev.rennolor.ads.di

import dev.rennolor.ads.AdsManager
import dev.rennolor.ads.AdsManagerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val adsModule = module {
    single { AdsManagerImpl() } bind AdsManager::class
}
