/*
 * Defers the AnalyticsManager lookup in Koin's default scope until the Lazy is first read. A
 * missing definition therefore fails at first use, not at declaration.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.analytics.AnalyticsManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectAnalyticsManager(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<AnalyticsManager> =
    lazy {
        getDefaultScope().get<AnalyticsManager>(AnalyticsManager::class, qualifier, parameters)
    }
