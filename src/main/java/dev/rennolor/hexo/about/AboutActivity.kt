/*
 * Shows the About screen with the app name, a hard-coded version and a music credit. Tapping the
 * credit opens the band's site in a browser, and a button opens the open-source licenses list.
 * Each tap and the screen opening itself send an analytics event.
 */
package dev.rennolor.hexo.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.R
import org.koin.android.ext.android.inject

class AboutActivity : AppCompatActivity(R.layout.activity_about) {
    private val analyticsManager: AnalyticsManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsManager.sendEvent(Analytics.OpenAbout)
        setTitle(R.string.about)
        // The version is a literal here, not read from the build config, so it must be changed by
        // hand for each release.
        findViewById<TextView>(R.id.version).text = getString(R.string.version, "3.3.0")
        findViewById<TextView>(R.id.appName).text = getString(R.string.app_name)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.musicInfo).apply {
            // The three items are joined with newlines, and the leading "\n" on the last one
            // leaves a blank line before the license line.
            text = listOf(
                getString(R.string.music_by, MUSIC_AUTHOR),
                BAND_WEBSITE,
                "\nCreative Commons 4.0 license",
            ).joinToString(separator = "\n")

            setOnClickListener {
                analyticsManager.sendEvent(Analytics.ClickOnMusicBy)
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://$BAND_WEBSITE"),
                    ),
                )
            }
        }

        // OssLicensesMenuActivity comes from the Play services OSS licenses library and lists the
        // bundled licenses.
        findViewById<Button>(R.id.licenses).setOnClickListener {
            analyticsManager.sendEvent(Analytics.ClickOnLicenses)
            startActivity(
                Intent(
                    this,
                    OssLicensesMenuActivity::class.java,
                ),
            )
        }
    }

    companion object {
        private const val MUSIC_AUTHOR = "Chris Zabriskie"
        private const val BAND_WEBSITE = "www.chriszabriskie.com"
    }
}
