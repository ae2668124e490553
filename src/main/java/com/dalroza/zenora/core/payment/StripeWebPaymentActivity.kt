package com.dalroza.zenora.core.payment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.ui.theme.ZenoraTheme

class StripeWebPaymentActivity : ComponentActivity() {
    private var awaitingExternalBrowserReturn = false

    /**
     * AppServices must be initialized here because languageManager is read before onCreate runs.
     */
    override fun attachBaseContext(newBase: Context) {
        AppServices.initialize(newBase.applicationContext)
        super.attachBaseContext(AppServices.languageManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to this screen.
        setTheme(R.style.Theme_Zenora)
        super.onCreate(savedInstanceState)
        // In review mode the screen closes without showing anything.
        if (!AppReviewRuntime.commerceEnabled) { finish(); return }
        // A missing or disallowed URL closes the screen instead of loading it.
        val initialUrl = intent.getStringExtra(ExtraUrl)?.takeIf(::isAllowedWebUrl) ?: run { finish(); return }
        enableEdgeToEdge()
        setContent {
            ZenoraTheme {
                StripeWebPaymentScreen(
                    initialUrl = initialUrl,
                    onClose = ::finish,
                    onOpenExternalBrowser = { openExternalBrowser(initialUrl) }
                )
            }
        }
    }

    // Close this screen once the user comes back from the external browser.
    override fun onResume() {
        super.onResume()
        if (awaitingExternalBrowserReturn) {
            awaitingExternalBrowserReturn = false
            finish()
        }
    }

    fun openExternalBrowser(value: String): Boolean {
        // The URL is checked again, so only allowed URLs are passed to another app.
        val uri = Uri.parse(value).takeIf { isAllowedWebUrl(it.toString()) } ?: return false
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        // The flag is set before launching so that the next onResume closes this screen. If no
        // browser exists, the flag is cleared and the screen stays open.
        awaitingExternalBrowserReturn = true
        return try { startActivity(intent); true }
        catch (_: ActivityNotFoundException) { awaitingExternalBrowserReturn = false; false }
    }

    companion object {
        private const val ExtraUrl = "com.dalroza.zenora.payment.URL"
        fun intent(context: Context, uri: Uri): Intent = Intent(context, StripeWebPaymentActivity::class.java)
            .putExtra(ExtraUrl, uri.toString())
    }
}
