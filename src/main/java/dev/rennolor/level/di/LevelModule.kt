/*
 * Registers one shared level repository in Koin, built from the persistence manager and the
 * consumables repository and served as LevelRepository.
 */
package dev.rennolor.level.di

import dev.rennolor.core.persistence.PersistenceManager
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.level.repository.LevelRepositoryImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val levelModule = module {
    single {
        LevelRepositoryImpl(get<PersistenceManager>(), get<ConsumablesRepository>())
    } bind LevelRepository::class
}
