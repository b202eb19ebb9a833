/*
 * Creates a Lazy that obtains PlayGamesManager from Koin's default scope on first read, forwarding
 * the optional qualifier and parameters, and reuses that instance afterwards.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.hexo.google.PlayGamesManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectPlayGamesManager(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<PlayGamesManager> =
    lazy {
        getDefaultScope().get<PlayGamesManager>(PlayGamesManager::class, qualifier, parameters)
    }
