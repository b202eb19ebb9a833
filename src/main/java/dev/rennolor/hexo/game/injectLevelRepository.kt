/*
 * Supplies LevelRepository as a Lazy backed by Koin's default scope. Nothing is looked up until
 * the first read, after which the same instance is returned.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.level.repository.LevelRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectLevelRepository(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<LevelRepository> =
    lazy {
        getDefaultScope().get<LevelRepository>(LevelRepository::class, qualifier, parameters)
    }
