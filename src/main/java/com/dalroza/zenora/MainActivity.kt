package com.dalroza.zenora

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import com.dalroza.zenora.core.media.MeditationPlaybackIntents
import com.dalroza.zenora.ui.ZenoraApp
import com.dalroza.zenora.ui.theme.ZenoraTheme

class MainActivity : ComponentActivity() {
    /** Playback id from the launching intent, consumed by Compose. */
    private var pendingPlaybackId by mutableStateOf<String?>(null)

    override fun attachBaseContext(newBase: Context) {
        // Language changes must be applied before the framework creates resources.
        AppServices.initialize(newBase.applicationContext)
        super.attachBaseContext(AppServices.languageManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place before the window decor is
        // built.
        setTheme(R.style.Theme_Zenora)
        super.onCreate(savedInstanceState)
        // Only the launch intent is read here; later intents arrive through onNewIntent.
        pendingPlaybackId = MeditationPlaybackIntents.playbackId(intent)
        installStableWindowBackground()

        // Draw behind the system bars with a transparent navigation bar.
        enableEdgeToEdge()
        configureTransparentNavigationBar()

        setContent {
            ZenoraTheme {
                ZenoraApp(
                    playbackRequestId = pendingPlaybackId,
                    onPlaybackRequestHandled = {
                        pendingPlaybackId = null
                        MeditationPlaybackIntents.consume(intent)
                    }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The consume callback reads the activity's intent when it runs, so replacing it here
        // makes it act on the newest intent.
        setIntent(intent)
        // pendingPlaybackId is Compose state, so this assignment recomposes ZenoraApp with the new
        // id.
        pendingPlaybackId = MeditationPlaybackIntents.playbackId(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-apply the window background and navigation bar styling after a configuration change.
        installStableWindowBackground()
        configureTransparentNavigationBar()
    }

    /** Keeps the window background stable before a language change. */
    fun prepareForLanguageChange() {
        installStableWindowBackground()
    }

    /** Recreates the activity for a language change without window or transition animations. */
    fun recreateForLanguageChange() {
        installStableWindowBackground()
        // Window animations are cleared before recreate and the pending transition after it, so
        // the language switch shows no animation.
        @Suppress("DEPRECATION")
        window.setWindowAnimations(0)
        recreate()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    private fun installStableWindowBackground() {
        // Both the window and the decor view get the same color so no other background shows while
        // views are rebuilt.
        window.setBackgroundDrawableResource(R.color.zenora_window_background)
        window.decorView.setBackgroundColor(getColor(R.color.zenora_window_background))
    }

    private fun configureTransparentNavigationBar() {
        window.navigationBarColor = Color.TRANSPARENT
        // This property exists only from API 29; without it the system may draw a contrast scrim
        // over the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        // Use dark navigation bar icons on the transparent bar.
        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightNavigationBars = true
    }
}
