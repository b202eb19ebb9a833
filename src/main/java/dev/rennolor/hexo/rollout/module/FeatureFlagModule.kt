/*
 * Registers one shared FeatureFlagManagerImpl in Koin under the FeatureFlagManager interface,
 * built from an injected dependency.
 */
package dev.rennolor.hexo.rollout.module

import dev.rennolor.hexo.rollout.FeatureFlagManager
import dev.rennolor.hexo.rollout.FeatureFlagManagerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val featureFlagModule = module {
    single { FeatureFlagManagerImpl(get()) } bind FeatureFlagManager::class
}
