/*
 * Checks that three ways of leaving ThanksActivity (clicking the back view, system back and
 * clicking backMainButton) each start MainActivity and finish the thanks screen, with a freshly
 * set up activity for each case.
 */
package dev.rennolor.hexo.thanks

import android.view.View
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import dev.rennolor.hexo.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ThanksActivityTest : AppTest() {
    @Test
    fun backArrowSystemBackAndButtonReturnToTheLevelList() {
        listOf<(ThanksActivity) -> Unit>(
            { it.findViewById<View>(R.id.back).performClick() },
            { it.onBackPressed() },
            { it.findViewById<View>(R.id.backMainButton).performClick() },
        ).forEach { leave ->
            val activity = Robolectric.buildActivity(ThanksActivity::class.java).setup().get()
            leave(activity)
            // Robolectric records started intents rather than launching them, so the next recorded
            // intent's component names the target.
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }
}
