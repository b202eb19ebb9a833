/*
 * Shows the last-level screen and logs reaching it when the screen is created. The back icon, the
 * main button and the system back press all call one helper, which opens the main screen and
 * closes this one.
 */
package dev.rennolor.hexo.thanks

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.card.MaterialCardView
import dev.rennolor.analytics.AnalyticsManager
import dev.rennolor.analytics.model.Analytics
import dev.rennolor.hexo.R
import dev.rennolor.hexo.main.MainActivity
import org.koin.android.ext.android.inject

class ThanksActivity : AppCompatActivity(R.layout.activity_thanks) {
    private val analyticsManager: AnalyticsManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        // This runs in onCreate, so the event is sent again whenever the activity is recreated,
        // such as after a rotation.
        analyticsManager.sendEvent(Analytics.ReachedLastLevel)

        findViewById<ImageView>(R.id.back).apply {
            setOnClickListener {
                backToMainActivity()
            }
        }

        findViewById<MaterialCardView>(R.id.backMainButton).apply {
            setOnClickListener {
                backToMainActivity()
            }
        }
    }

    /**
     * Super is not called, so back opens the main screen instead of popping to the previous one.
     */
    override fun onBackPressed() {
        backToMainActivity()
    }

    private fun backToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing after the start takes this screen off the stack, so backing out of the main
        // screen never lands here.
        finish()
    }
}
