/*
 * Wraps a Koin lookup of PreferencesRepository in a no-argument function, deferring resolution
 * from the component's default scope until invoked.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.core.preferences.PreferencesRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PreferencesRepositoryInjection(
    private val component: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

) : Function0<PreferencesRepository> {
    override fun invoke(): PreferencesRepository {
        // The lookup runs again on every call, and a null qualifier selects the unqualified
        // definition.
        return component.getDefaultScope().get<PreferencesRepository>(qualifier, parameters)
    }
}
