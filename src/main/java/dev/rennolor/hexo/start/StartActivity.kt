package dev.rennolor.hexo.start

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dev.rennolor.hexo.R
import dev.rennolor.hexo.about.AboutActivity
import dev.rennolor.hexo.main.MainActivity
import dev.rennolor.hexo.rollout.FeatureFlagManager
import dev.rennolor.hexo.settings.SettingsActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The launcher: plays, or opens the settings or the about screen.
 */
class StartActivity : AppCompatActivity(R.layout.activity_start) {
    private val featureFlagManager: FeatureFlagManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            featureFlagManager.refresh()
        }

        // The level list comes back here through its own back button, so this one is finished.
        findViewById<Button>(R.id.play).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        findViewById<Button>(R.id.settings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        findViewById<Button>(R.id.about).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
    }
}
