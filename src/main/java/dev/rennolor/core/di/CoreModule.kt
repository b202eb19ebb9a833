/*
 * Wires the storage layer into Koin as singletons. One PersistenceManagerImpl is built from the
 * container's Context, and the preferences and consumables repositories both receive that same
 * instance, so they read and write one shared store.
 */
package dev.rennolor.core.di

import android.content.Context
import dev.rennolor.core.persistence.PersistenceManager
import dev.rennolor.core.persistence.PersistenceManagerImpl
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.core.preferences.PreferencesRepositoryImpl
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.core.repository.ConsumablesRepositoryImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val coreModule = module {
    single { PersistenceManagerImpl(get<Context>()) } bind PersistenceManager::class
    single { PreferencesRepositoryImpl(get<PersistenceManager>()) } bind PreferencesRepository::class
    single { ConsumablesRepositoryImpl(get<PersistenceManager>()) } bind ConsumablesRepository::class
}
