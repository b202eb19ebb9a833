/*
 * Wraps a Koin default-scope lookup of ConsumablesRepository in a Lazy. Resolution, and any
 * failure from a missing definition, happens only when the value is first read.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.core.repository.ConsumablesRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectConsumablesRepository(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<ConsumablesRepository> =
    lazy {
        getDefaultScope().get<ConsumablesRepository>(ConsumablesRepository::class, qualifier, parameters)
    }
