/*
 * Opens the about screen and checks the shown version and app name. It then checks that tapping
 * the music credit starts a VIEW intent for the composer's site and that tapping licences starts
 * the open-source licences list.
 */
package dev.rennolor.hexo.about

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import dev.rennolor.hexo.AppTest
import dev.rennolor.hexo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AboutActivityTest : AppTest() {
    @Test
    fun showsVersionAndNameAndOpensMusicSiteAndLicences() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("Version 3.3.0", activity.findViewById<TextView>(R.id.version).text.toString())
        assertEquals(activity.getString(R.string.app_name), activity.findViewById<TextView>(R.id.appName).text.toString())

        activity.findViewById<View>(R.id.musicInfo).performClick()
        // nextStartedActivity takes the next started intent off the queue, so each click is
        // checked on its own.
        val site = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.chriszabriskie.com", site.action to site.dataString)
        activity.findViewById<View>(R.id.licenses).performClick()
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
