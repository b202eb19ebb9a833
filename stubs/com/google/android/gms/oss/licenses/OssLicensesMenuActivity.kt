// Stands in for Play services' open source licences screen (not served here): a plain list of the
// libraries the app uses and their licences.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Open source licenses"
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(
            ScrollView(this).apply {
                addView(
                    TextView(context).apply {
                        setPadding(padding, padding, padding, padding)
                        text = LICENSES.joinToString("\n\n") { (library, license) -> "$library\n$license" }
                    }
                )
            }
        )
    }

    companion object {
        private const val APACHE = "Apache License, Version 2.0"

        /**
         * This stub shows a fixed list as one text, unlike Play services, which lists libraries
         * from generated licence data and opens each on tap.
         */
        private val LICENSES = listOf(
            "AndroidX" to APACHE,
            "Material Components for Android" to APACHE,
            "Kotlin" to APACHE,
            "kotlinx.coroutines" to APACHE,
            "Koin" to APACHE,
            "Timber" to APACHE,
            "Konfetti" to "ISC License",
            "CircleIndicator" to APACHE,
            "Play In-App Review" to "Play Core Software Development Kit Terms of Service",
            "Play services Tasks" to "Android Software Development Kit License",
            "Firebase Common" to APACHE,
        )
    }
}
