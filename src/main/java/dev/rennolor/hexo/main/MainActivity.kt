/*
 * Hosts the level-selection screen: it fills a pager with level selector fragments from the view
 * model's state and shows or hides the unlock-next-level card. Unlock clicks go to the view model
 * as a request, and a RequestUnlockLevelAd side effect comes back to trigger a rewarded ad whose
 * reward sends UnlockNextLevel. When the repository allows rewarded ads, three more collectors
 * drive the remove-ads offer, clear ad flags once premium is reported, and fetch the cloud save if
 * no premium item is emitted. Both the back button and system back reopen StartActivity and finish
 * this one.
 */
package dev.rennolor.hexo.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import dev.rennolor.ads.AdsManager
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.R
import dev.rennolor.hexo.cloud.CloudSaveManager
import dev.rennolor.hexo.level_list.LevelSelectorFragment
import dev.rennolor.hexo.main.viewmodel.MainEvent
import dev.rennolor.hexo.main.viewmodel.MainViewModel
import dev.rennolor.hexo.rollout.FeatureFlagManager
import dev.rennolor.hexo.start.StartActivity
import dev.rennolor.hexo.ui.showWarning
import dev.rennolor.iap.IapManager
import dev.rennolor.sound.GameSoundManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEmpty
import me.relex.circleindicator.CircleIndicator3
import androidx.viewpager2.widget.ViewPager2
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity(R.layout.activity_main) {
    private val viewModel: MainViewModel by viewModel()

    private val adsManager: AdsManager by inject()
    private val iapManager: IapManager by inject()
    private val soundManager: GameSoundManager by inject()
    private val analyticsManager: AnalyticsManager by inject()
    private val consumablesRepository: ConsumablesRepository by inject()
    private val featureFlagManager: FeatureFlagManager by inject()
    private val cloudSaveManager: CloudSaveManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adsManager.setup(this)

        // Local and captured by the state collector, so it starts false on every onCreate,
        // including recreation; later emissions, such as those after a Refresh, leave the user's
        // page where it is.
        var isRestored = false

        findViewById<MaterialCardView>(R.id.unlockNextLevel).apply {
            setOnClickListener {
                analyticsManager.sendEvent(Analytics.UnlockNextLevel)
                lifecycleScope.launch {
                    // The click only sends a request; the ad is shown only if observeSideEffect
                    // later emits RequestUnlockLevelAd.
                    viewModel.send(MainEvent.RequestUnlockNextLevel)
                }
            }
        }

        findViewById<ImageView>(R.id.back).setOnClickListener {
            startActivity(Intent(this, StartActivity::class.java))
            finish()
        }

        lifecycleScope.launchWhenCreated {
            viewModel.observeState().collect { state ->
                findViewById<MaterialCardView>(R.id.unlockNextLevel).apply {
                    visibility = if (state.showUnlockLevel) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                findViewById<ViewPager2>(R.id.pager).apply {
                    // The adapter and its fragments are rebuilt on every state emission, covering
                    // 0..state.pages inclusive, so pages = 3 yields four fragments with indices 0,
                    // 1, 2 and 3.
                    adapter = MainPageAdapter(this@MainActivity, (0..state.pages).map {
                        LevelSelectorFragment.newInstance(it)
                    })
                    // Jump to the initial page only on the first state
                    if (!isRestored) {
                        setCurrentItem(state.initialPageId, false)
                        isRestored = true

                        // The indicator is bound once, right after the first adapter is set and
                        // the initial page chosen.
                        this@MainActivity.findViewById<CircleIndicator3>(R.id.circleIndicator)
                            .setViewPager(this@MainActivity.findViewById<ViewPager2>(R.id.pager))
                    }
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.observeSideEffect().collect { event ->
                if (event is MainEvent.RequestUnlockLevelAd) {
                    // The first callback unlocks the level and logs AdReward; the second shows the
                    // check_internet warning.
                    adsManager.showRewardedAd(
                        this@MainActivity,
                        {
                            lifecycleScope.launch {
                                viewModel.send(MainEvent.UnlockNextLevel)
                            }
                            analyticsManager.sendEvent(Analytics.AdReward)
                        },
                        { showWarning(R.string.check_internet) },
                    )
                }
            }
        }

        // Checked once at creation: when false, none of the purchase collectors start, the
        // purchase views keep their layout visibility and fetchSave is never called from here.
        if (consumablesRepository.showRewardedAds()) {
            lifecycleScope.launchWhenCreated {
                // If the premium item flow completes without emitting, all purchase views are
                // hidden and fetchSave runs.
                iapManager.premiumItem.onEmpty {
                    findViewById<TextView>(R.id.adRemovePrice).visibility = View.GONE
                    findViewById<MaterialCardView>(R.id.removeAds).visibility = View.GONE
                    findViewById<ImageView>(R.id.offer).visibility = View.GONE
                    // The cloud save is fetched only on this path, when premiumItem completes
                    // without emitting anything.
                    fetchSave()
                }.collect { skuDetail ->
                    findViewById<MaterialCardView>(R.id.removeAds).apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            lifecycleScope.launch {
                                // The lambda passed here shows the check_install warning.
                                iapManager.chargePremium(this@MainActivity) {
                                    showWarning(R.string.check_install)
                                }
                            }
                            analyticsManager.sendEvent(Analytics.RemoveAdsFromLevel)
                        }
                    }

                    findViewById<ImageView>(R.id.offer).apply {
                        visibility = if (skuDetail.isOffer) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    findViewById<TextView>(R.id.adRemovePrice).apply {
                        text = skuDetail.price
                        visibility = View.VISIBLE
                    }
                }
            }

            lifecycleScope.launchWhenCreated {
                // The sales flag is passed to iapManager before premium status is collected.
                iapManager.setSalesEnabled(featureFlagManager.isWeekDaySalesEnabled)
                iapManager.listenToPremium().collect { isPremium ->
                    if (isPremium) {
                        findViewById<TextView>(R.id.adRemovePrice).visibility = View.GONE
                        findViewById<MaterialCardView>(R.id.removeAds).visibility = View.GONE
                        findViewById<ImageView>(R.id.offer).visibility = View.GONE
                        // A premium result clears both the ads flag and the rewarded-ads flag in
                        // the repository.
                        consumablesRepository.updateAds(false)
                        consumablesRepository.updateRewardedAds(false)
                        findViewById<MaterialCardView>(R.id.removeAds).visibility = View.GONE
                    }
                }
            }

            lifecycleScope.launchWhenCreated {
                // This flow clears the ads flag and the ad-on-next-game flag but leaves rewarded
                // ads unchanged.
                iapManager.listenNoAdsBetweenLevel().collect { isPremium ->
                    if (isPremium) {
                        consumablesRepository.updateAds(false)
                        consumablesRepository.setAdOnNextGame(false)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            // Sent on every resume, so the state can re-emit and rebuild the pager adapter, while
            // isRestored keeps the page from jumping back.
            viewModel.send(MainEvent.Refresh)
        }

        soundManager.resumeMusic()
    }

    override fun onBackPressed() {
        // Same behaviour as the back button: return to StartActivity and close this screen.
        startActivity(Intent(this, StartActivity::class.java))
        finish()
    }

    private fun fetchSave() {
        lifecycleScope.launchWhenCreated {
            // The cloud fetch runs on the IO dispatcher, off the main thread.
            withContext(Dispatchers.IO) {
                cloudSaveManager.fetchSave()
            }
        }
    }

}
