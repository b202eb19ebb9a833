/*
 * Resolves GameSoundManager from Koin's default scope lazily. The qualifier and parameters are
 * captured now but used only on first access, and the result is then cached.
 */
package dev.rennolor.hexo.game

import android.content.ComponentCallbacks
import dev.rennolor.sound.GameSoundManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

fun ComponentCallbacks.injectGameSoundManager(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<GameSoundManager> =
    lazy {
        getDefaultScope().get<GameSoundManager>(GameSoundManager::class, qualifier, parameters)
    }
