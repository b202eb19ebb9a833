/*
 * Wraps a Koin view model lookup in a no-argument function, so GameViewModel is fetched only on
 * invoke, through the owner's ViewModelStore, which returns its stored instance on later calls.
 */
package dev.rennolor.hexo.game

import androidx.lifecycle.ViewModelStoreOwner
import dev.rennolor.hexo.game.viewmodel.GameViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GameViewModelLookup(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

) : Function0<GameViewModel> {
    public override operator fun invoke(): GameViewModel =
        owner.getViewModel(qualifier, GameViewModel::class, parameters)
}
