/*
 * Gives a Lazy whose first access resolves CloudSaveManager from Koin's default scope with the
 * given qualifier and parameters. Later accesses return that same cached instance.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.hexo.cloud.CloudSaveManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectCloudSaveManager(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<CloudSaveManager> =
    lazy {
        getDefaultScope().get<CloudSaveManager>(CloudSaveManager::class, qualifier, parameters)
    }
