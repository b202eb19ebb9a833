/*
 * Smoke test of app start. It resolves each listed service and view model from Koin, then checks
 * the app_open log and the billing connection made at startup. It also confirms that the launcher
 * intent opens StartActivity and clicks each of that screen's three buttons to check which screen
 * starts.
 */
package dev.rennolor.hexo.start

import android.content.Intent
import android.widget.Button
import dev.rennolor.ads.AdsManager
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.core.persistence.PersistenceManager
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.about.AboutActivity
import dev.rennolor.hexo.cloud.CloudSaveManager
import dev.rennolor.hexo.game.editor.viewmodel.GameEditorViewModel
import dev.rennolor.hexo.game.repository.CloudLevelRepository
import dev.rennolor.hexo.game.repository.LevelMapRepository
import dev.rennolor.hexo.game.viewmodel.GameViewModel
import dev.rennolor.hexo.google.PlayGamesManager
import dev.rennolor.hexo.google.PlayStoreReviewManager
import dev.rennolor.hexo.haptic.HapticFeedbackManager
import dev.rennolor.hexo.level_list.viewmodel.LevelListViewModel
import dev.rennolor.hexo.main.MainActivity
import dev.rennolor.hexo.main.viewmodel.MainViewModel
import dev.rennolor.hexo.player.repository.BadgeRepository
import dev.rennolor.hexo.player.repository.PlayerRepository
import dev.rennolor.hexo.rollout.FeatureFlagManager
import dev.rennolor.hexo.settings.SettingsActivity
import dev.rennolor.iap.BillingManager
import dev.rennolor.iap.IapManager
import dev.rennolor.level.repository.LevelRepository
import dev.rennolor.service.CrashReporter
import dev.rennolor.sound.GameSoundManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class StartActivityTest : AppTest() {
    @Test
    fun appStartsOnTheStartScreenWithEveryServiceResolved() {
        // get throws if Koin has no definition for a type or cannot build one, so each entry
        // proves that the type and all its dependencies resolve.
        listOf(
            PersistenceManager::class, PreferencesRepository::class, ConsumablesRepository::class,
            AnalyticsManager::class, AdsManager::class, BillingManager::class, IapManager::class,
            CrashReporter::class, LevelRepository::class, PlayerRepository::class, BadgeRepository::class,
            LevelMapRepository::class, CloudLevelRepository::class, GameSoundManager::class,
            HapticFeedbackManager::class, PlayGamesManager::class, PlayStoreReviewManager::class,
            FeatureFlagManager::class, CloudSaveManager::class, MainViewModel::class,
            LevelListViewModel::class, GameViewModel::class, GameEditorViewModel::class,
        ).forEach { getKoin().get<Any>(it) }
        // app_open in the log shows that the start event was sent while the app started.
        assertTrue(ShadowLog.getLogs().any { "app_open" in it.msg })
        assertTrue(get<BillingManager>().isConnected())

        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher intent comes from the merged manifest, so this checks that StartActivity is
        // the entry point.
        assertEquals(StartActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()
        mapOf(
            R.id.play to MainActivity::class.java,
            R.id.settings to SettingsActivity::class.java,
            R.id.about to AboutActivity::class.java,
        ).forEach { (button, screen) ->
            activity.findViewById<Button>(button).performClick()
            // nextStartedActivity takes the intent off Robolectric's queue, so each click is
            // checked only against the activity it started.
            val started: Intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
        }
    }
}
