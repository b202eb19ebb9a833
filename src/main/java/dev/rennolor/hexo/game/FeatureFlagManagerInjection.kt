/*
 * Wraps a Koin lookup of FeatureFlagManager in a no-argument function, so the manager is resolved
 * from the Android component's default scope only when it is invoked.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.hexo.rollout.FeatureFlagManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FeatureFlagManagerInjection(
    private val component: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

) : Function0<FeatureFlagManager> {
    override fun invoke(): FeatureFlagManager {
        // The lookup runs again on every call, and a null qualifier selects the unqualified
        // definition.
        return component.getDefaultScope().get<FeatureFlagManager>(qualifier, parameters)
    }
}
