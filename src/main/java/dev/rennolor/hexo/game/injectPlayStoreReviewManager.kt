/*
 * Lazily injects PlayStoreReviewManager through Koin's default scope. The qualifier and parameter
 * definition are applied at first access, and any missing definition surfaces then rather than
 * when the delegate is created.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.hexo.google.PlayStoreReviewManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectPlayStoreReviewManager(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<PlayStoreReviewManager> =
    lazy {
        getDefaultScope().get<PlayStoreReviewManager>(PlayStoreReviewManager::class, qualifier, parameters)
    }
