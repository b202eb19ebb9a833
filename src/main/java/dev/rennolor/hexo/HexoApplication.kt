/*
 * Sets up the whole app process. It starts dependency injection, forces a dark theme and
 * initialises analytics, ads and billing. It also pauses and resumes game music as the app goes to
 * the background and returns. The injected managers are lazy delegates, so nothing may read them
 * until startKoin has run inside onCreate.
 */
package dev.rennolor.hexo

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import dev.rennolor.ads.AdsManager
import dev.rennolor.ads.di.adsModule
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.di.analyticsModule
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.core.di.coreModule
import dev.rennolor.hexo.cloud.di.cloudModule
import dev.rennolor.hexo.di.firebaseModule
import dev.rennolor.hexo.game.di.gameModule
import dev.rennolor.hexo.google.di.playGamesModule
import dev.rennolor.hexo.haptic.di.hapticModule
import dev.rennolor.hexo.level_list.di.levelListModule
import dev.rennolor.hexo.main.di.mainScreenModule
import dev.rennolor.hexo.player.di.playerModule
import dev.rennolor.hexo.rollout.module.featureFlagModule
import dev.rennolor.iap.BillingManager
import dev.rennolor.iap.di.billingModule
import dev.rennolor.level.di.levelModule
import dev.rennolor.sound.GameSoundManager
import dev.rennolor.sound.di.soundModule
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class HexoApplication : Application(), LifecycleObserver {

    /**
     * Koin's inject() resolves lazily on first access, so this and the other managers below throw
     * if touched before startKoin in onCreate.
     */
    private val analyticsManager: AnalyticsManager by inject()

    private val billingManager: BillingManager by inject()

    private val adsManager: AdsManager by inject()

    private val soundManager: GameSoundManager by inject()

    /**
     * The process lifecycle sends ON_STOP only when the last activity stops, not for each
     * activity, so music pauses only when the whole app is hidden.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        soundManager.pauseMusic()
    }

    /**
     * ON_START comes when the first activity becomes visible, after onCreate has finished, so
     * soundManager is resolved only after Koin has started.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        soundManager.playMusic()
    }

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        // Registers this object with the process-wide lifecycle, which drives the two annotated
        // music callbacks.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Forces night mode for every screen, ignoring the system theme setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        startKoin {
            androidContext(applicationContext)
            modules(
                coreModule,
                firebaseModule,
                adsModule,
                analyticsModule,
                mainScreenModule,
                levelModule,
                levelListModule,
                playerModule,
                gameModule,
                billingModule,
                soundModule,
                playGamesModule,
                hapticModule,
                featureFlagModule,
                cloudModule,
            )
        }
        // Setup has to come before sendEvent so the AppOpen event goes through an initialised
        // manager.
        analyticsManager.setup(applicationContext)
        analyticsManager.sendEvent(Analytics.AppOpen)
        adsManager.setup(applicationContext)
        billingManager.setup()
    }
}
