/*
 * Exercises the level list screen as a user reaches it. StartActivity's play button starts
 * MainActivity, and that intent is replayed into a Robolectric controller. Small extensions find
 * the RecyclerView of the current pager page, a level's cell by its stable item id, the activity
 * started last, and whether a view shows a warning text. The tests cover how levels look and open,
 * the rewarded unlock card, the remove-ads offer with purchases added through BillingManagerImpl,
 * and values fetched from the cloud save for a premium owner.
 */
package dev.rennolor.hexo.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import dev.rennolor.core.repository.ConsumablesRepository
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.game.GameActivity
import dev.rennolor.hexo.start.StartActivity
import dev.rennolor.iap.BillingManager
import dev.rennolor.iap.BillingManagerImpl
import dev.rennolor.iap.Iap
import dev.rennolor.iap.IapManager
import dev.rennolor.level.repository.LevelRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class MainActivityTest : AppTest() {
    private val consumables by lazy { get<ConsumablesRepository>() }

    private fun openLevelList(): ActivityController<MainActivity> {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.play).performClick()
        // Building from the intent StartActivity actually started carries over whatever extras it
        // set.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity)
            .setup()
    }

    private fun MainActivity.page(): RecyclerView {
        idle()
        val pager = findViewById<ViewPager2>(R.id.pager)
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default
        // equals the position, so this finds the page on screen. The fragment's root view is the
        // level RecyclerView.
        return supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!.view as RecyclerView
    }

    /**
     * Holders are looked up by stable item id, which these tests take to be the level id. A level
     * that is not laid out on the page fails with a null pointer.
     */
    private fun RecyclerView.item(id: Int) = findViewHolderForItemId(id.toLong()).itemView

    private fun RecyclerView.hex(id: Int) = item(id).findViewById<ImageView>(R.id.hex_background)

    private fun MainActivity.opened() = shadowOf(this).nextStartedActivity?.run {
        // nextStartedActivity removes the intent it returns, so each call reports only what
        // started since the previous call. -1 marks a start without a levelId extra, and null
        // means nothing started.
        component!!.className to getIntExtra("levelId", -1)
    }

    private fun MainActivity.warns(text: Int) = arrayListOf<View>().also {
        // Searches the whole window for any view that shows the string.
        window.decorView.findViewsWithText(it, getString(text), View.FIND_VIEWS_WITH_TEXT)
    }.isNotEmpty()

    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun levelListShowsProgressAndOpensLevels() {
        runBlocking { (0 until 20).forEach { get<LevelRepository>().completeLevel(it) } }
        val activity = openLevelList().get()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        val page = activity.page()
        // 20 completed levels put the next level, 20, on page 1 of the 9 pages of 16 levels.
        assertEquals(9 to 1, pager.adapter!!.itemCount to pager.currentItem)
        val looks = (16..31).map {
            (shadowOf(page.hex(it).drawable).createdFromResId == R.drawable.hex_solid) to page.hex(it).alpha
        }
        // Levels 16 to 19 are completed and drawn solid. Levels 20 to 22 are playable but not
        // solid. Levels 23 to 31 are locked and faded to 0.35.
        assertEquals(List(4) { true to 1f } + List(3) { false to 1f } + List(9) { false to 0.35f }, looks)

        page.item(20).performClick()
        idle()
        assertEquals(GameActivity::class.java.name to 20, activity.opened())
        page.item(23).run {
            performClick()
            // A locked level starts an animation instead of opening.
            assertNotNull(animation)
        }
        idle()
        assertTrue(activity.warns(R.string.locked_level))
        // The tap on the locked level started nothing.
        assertNull(activity.opened())

        pager.setCurrentItem(0, false)
        // A level completed earlier still opens.
        activity.page().item(0).performClick()
        idle()
        assertEquals(GameActivity::class.java.name to 0, activity.opened())

        activity.findViewById<View>(R.id.back).performClick()
        assertEquals(StartActivity::class.java.name to -1, activity.opened())
        // The back button starts StartActivity with no level and finishes the list.
        assertTrue(activity.isFinishing)
        activity.onBackPressed()
        // Pressing the system back button does the same.
        assertEquals(StartActivity::class.java.name to -1, activity.opened())
    }

    @Test
    fun unlockNextLevelCardMakesOneMoreLevelPlayable() {
        val list = openLevelList()
        val activity = list.get()
        assertTrue(activity.visible(R.id.unlockNextLevel))
        // With nothing completed, level 3 is the first locked one.
        assertEquals(0.35f, activity.page().hex(3).alpha)
        activity.findViewById<View>(R.id.unlockNextLevel).performClick()
        // Level 3 opens right after the card is clicked.
        activity.page().item(3).performClick()
        idle()
        assertEquals(GameActivity::class.java.name to 3, activity.opened())
        // the ad's own screen covers the list while it plays
        list.pause().resume()
        // The unlock is counted once and only level 3 stops being faded. Level 4 stays locked.
        assertEquals(1, consumables.getExtraUnlockedLevels())
        assertEquals(1f to 0.35f, activity.page().run { hex(3).alpha to hex(4).alpha })

        // With rewarded ads off, a newly opened list hides the card, and levels 1 to 15 on the
        // first page are no longer faded.
        consumables.updateRewardedAds(false)
        val noAds = openLevelList().get()
        assertFalse(noAds.visible(R.id.unlockNextLevel))
        assertEquals(listOf(1f), noAds.page().run { (1..15).map { hex(it).alpha }.distinct() })
    }

    @Test
    fun removeAdsOfferAndPurchases() {
        val billing = get<BillingManager>() as BillingManagerImpl
        // The price shown must match the billing manager's own details for the premium product.
        val price = runBlocking { billing.fetchSkuDetails(listOf(Iap.PremiumApp)).first()[0].price }
        consumables.setAdOnNextGame(true)
        val activity = openLevelList().get()
        idle()
        assertEquals(price, activity.findViewById<TextView>(R.id.adRemovePrice).text)
        assertFalse(activity.visible(R.id.offer))
        activity.findViewById<View>(R.id.removeAds).performClick()
        idle()
        // Clicking remove ads shows the check_install warning. Enabling sales then turns the
        // premium item into an offer.
        assertTrue(activity.warns(R.string.check_install))
        assertTrue(get<IapManager>().run { setSalesEnabled(true); runBlocking { premiumItem.first().isOffer } })

        // Owning the no-ads purchase turns showAds off, but rewarded ads and the remove-ads button
        // remain.
        billing.addOwnedPurchase(Iap.NoAdsBetweenLevels)
        idle()
        assertFalse(consumables.showAds())
        assertTrue(consumables.showRewardedAds() && activity.visible(R.id.removeAds))
        // Once the purchase is owned, calling updateAds(true) still leaves no ad for the next
        // game.
        consumables.updateAds(true)
        assertFalse(consumables.showAdOnNextGame())
        // Owning premium turns off both kinds of ads and hides the button.
        billing.addOwnedPurchase(Iap.PremiumApp)
        idle()
        assertFalse(consumables.showAds() || consumables.showRewardedAds() || activity.visible(R.id.removeAds))
    }

    @Test
    fun ownedPremiumHidesOfferAndFetchesCloudSave() {
        (get<BillingManager>() as BillingManagerImpl).addOwnedPurchase(Iap.PremiumApp)
        // The cloud document stores its values as strings. A revert count of 42 shows when the
        // document has been read.
        cloudSave().set(mapOf("revertCount" to "42", "showAds" to "0", "showRewardAds" to "0"))
        val activity = openLevelList().get()
        // The fetch does not finish at once, so the test waits until the revert count arrives.
        eventually { consumables.getRevertCount() == 42 }
        assertFalse(consumables.showAds() || consumables.showRewardedAds() || activity.visible(R.id.removeAds))
    }
}
