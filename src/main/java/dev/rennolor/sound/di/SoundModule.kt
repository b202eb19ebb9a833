package dev.rennolor.sound.di

import android.content.Context
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.sound.GameSoundManager
import dev.rennolor.sound.GameSoundManagerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val soundModule = module {
    // One player for the whole app, so the music goes on from screen to screen.
    single { GameSoundManagerImpl(get<Context>(), get<PreferencesRepository>()) } bind GameSoundManager::class
}
