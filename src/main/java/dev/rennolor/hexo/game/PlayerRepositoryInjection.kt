/*
 * Wraps a Koin lookup of PlayerRepository in a no-argument function, so the repository is resolved
 * from the Android component's default scope only when invoked.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.hexo.player.repository.PlayerRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PlayerRepositoryInjection(
    private val component: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

) : Function0<PlayerRepository> {
    override fun invoke(): PlayerRepository {
        // The lookup runs again on every call, and a null qualifier picks the unqualified
        // definition.
        return component.getDefaultScope().get<PlayerRepository>(qualifier, parameters)
    }
}
