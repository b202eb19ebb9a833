/*
 * Registers MainViewModel with Koin's viewModel factory, passing it the level repository and the
 * consumables repository from the graph.
 */
package dev.rennolor.hexo.main.di

import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.main.viewmodel.MainViewModel
import dev.rennolor.level.repository.LevelRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainScreenModule = module {
    viewModel {
        MainViewModel(get<LevelRepository>(), get<ConsumablesRepository>())
    }
}
