/*
 * Koin module that registers the player repositories as singletons, each bound to its interface
 * type.
 */
package dev.rennolor.hexo.player.di

import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.player.repository.BadgeRepository
import dev.rennolor.hexo.player.repository.BadgeRepositoryImpl
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.hexo.player.repository.PlayerRepositoryImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val playerModule = module {
    single { BadgeRepositoryImpl() } bind BadgeRepository::class
    // Built from the BadgeRepository registered above and a PreferencesRepository that another
    // loaded module must provide, or resolution fails.
    single {
        PlayerRepositoryImpl(
            badgeRepository = get<BadgeRepository>(),
            preferencesRepository = get<PreferencesRepository>(),
        )
    } bind PlayerRepository::class
}
