/*
 * Registers with Koin one shared CloudSaveManagerImpl built from eight dependencies taken from the
 * container, and binds it to the CloudSaveManager interface so callers can inject either type.
 */
package dev.rennolor.hexo.cloud.di

import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.cloud.CloudSaveManager
import dev.rennolor.hexo.cloud.CloudSaveManagerImpl
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.hexo.player.repository.BadgeRepository
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.service.CrashReporter
import dev.rennolor.sound.GameSoundManager
import org.koin.dsl.bind
import org.koin.dsl.module

val cloudModule = module {
    // single creates the instance on first request and reuses it afterwards, and each get fails at
    // resolution if no loaded module defines that type.
    single {
        CloudSaveManagerImpl(
            preferencesRepository = get<PreferencesRepository>(),
            consumablesRepository = get<ConsumablesRepository>(),
            levelRepository = get<LevelRepository>(),
            playerRepository = get<PlayerRepository>(),
            badgeRepository = get<BadgeRepository>(),
            playGamesManager = get<PlayGamesManager>(),
            soundManager = get<GameSoundManager>(),
            crashReporter = get<CrashReporter>()
        )
    } bind CloudSaveManager::class
}
