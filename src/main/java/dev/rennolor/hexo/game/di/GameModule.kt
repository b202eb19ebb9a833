/*
 * Declares a Koin module with two view models, built from injected collaborators, and two
 * singleton repositories registered under their interfaces. Each get call resolves when its
 * definition is first created, so every requested type must be defined somewhere in the loaded
 * graph.
 */
package dev.rennolor.hexo.game.di

import android.app.Application
import android.content.Context
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.game.editor.viewmodel.GameEditorViewModel
import dev.rennolor.hexo.game.repository.CloudLevelRepository
import dev.rennolor.hexo.game.repository.CloudLevelRepositoryImpl
import dev.rennolor.hexo.game.repository.LevelMapRepository
import dev.rennolor.hexo.game.repository.LevelMapRepositoryImpl
import dev.rennolor.hexo.game.viewmodel.GameViewModel
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.hexo.haptic.HapticFeedbackManager
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.sound.GameSoundManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

val gameModule = module {
    viewModel {
        // Arguments are positional, so their order must match the GameViewModel constructor.
        GameViewModel(
            get<Application>(),
            get<PlayerRepository>(),
            get<LevelMapRepository>(),
            get<LevelRepository>(),
            get<ConsumablesRepository>(),
            get<GameSoundManager>(),
            get<HapticFeedbackManager>(),
            get<AnalyticsManager>(),
            get<PlayGamesManager>(),
        )
    }

    viewModel {
        GameEditorViewModel(get<CloudLevelRepository>(), get<PlayerRepository>())
    }

    // bind also registers the instance under its interface, so get<CloudLevelRepository>() in
    // GameEditorViewModel receives this single shared object.
    single { CloudLevelRepositoryImpl() } bind CloudLevelRepository::class
    single { LevelMapRepositoryImpl(get<Context>()) } bind LevelMapRepository::class
}
