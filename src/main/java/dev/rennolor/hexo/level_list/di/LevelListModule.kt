/*
 * Registers a Koin factory that builds LevelListViewModel from three dependencies, each resolved
 * by type from the container.
 */
package dev.rennolor.hexo.level_list.di

import dev.rennolor.hexo.level_list.viewmodel.LevelListViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val levelListModule = module {
    viewModel {
        LevelListViewModel(
            get(),
            get(),
            get(),
        )
    }
}
