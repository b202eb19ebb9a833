/*
 * Registers one shared haptic feedback manager in Koin, built from the app Context and the
 * preferences repository and served under its interface.
 */
package dev.rennolor.hexo.haptic.di

import android.content.Context
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.haptic.HapticFeedbackManager
import dev.rennolor.hexo.haptic.HapticFeedbackManagerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val hapticModule = module {
    single {
        HapticFeedbackManagerImpl(get<Context>(), get<PreferencesRepository>())
    } bind HapticFeedbackManager::class
}
