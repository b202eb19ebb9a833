/*
 * Returns a Lazy that fetches the AdsManager from Koin's default scope on first read, passing the
 * optional qualifier and parameters through, then caches that instance.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.ads.AdsManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectAdsManager(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<AdsManager> =
    lazy {
        getDefaultScope().get<AdsManager>(AdsManager::class, qualifier, parameters)
    }
