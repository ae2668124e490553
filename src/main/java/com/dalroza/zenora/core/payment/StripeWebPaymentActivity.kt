/*
 * Shows a payment page inside a WebView. The activity accepts only an https URL from its intent
 * extra. The Compose screen loads that URL, shows a loading overlay until the first content
 * appears, and replaces the page with a failure view on errors, on a 15-second timeout or when the
 * WebView is too old. configureStripeWebView turns WebView callbacks into calls to two closures
 * that set the screen's loading and error state, and only failures that happen before first
 * content are reported. Non-web schemes go to other apps through openExternalPaymentScheme, and
 * the user can also fall back to an external browser, after which onResume closes the activity. On
 * disposal the screen clears web storage for the page's origin and session cookies, then destroys
 * the WebView.
 */
package com.dalroza.zenora.core.payment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTheme
import kotlinx.coroutines.delay

class StripeWebPaymentActivity : ComponentActivity() {
    /**
     * Set just before the external browser is launched and cleared by onResume, so the first
     * resume after leaving for the browser finishes this activity.
     */
    private var awaitingExternalBrowserReturn = false

    /**
     * AppServices must be initialized here because languageManager is read right away to wrap the
     * base context, before any resources are resolved.
     */
    override fun attachBaseContext(newBase: Context) {
        AppServices.initialize(newBase.applicationContext)
        super.attachBaseContext(AppServices.languageManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Zenora)
        super.onCreate(savedInstanceState)
        // When AppReviewRuntime.commerceEnabled is false, the activity closes before any content
        // is set.
        if (!AppReviewRuntime.commerceEnabled) { finish(); return }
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

    /**
     * Returns false without changing the flag when the URL is not https with a host. When no app
     * can handle the intent it also returns false and resets the flag, so a later resume does not
     * close the screen.
     */
    fun openExternalBrowser(value: String): Boolean {
        val uri = Uri.parse(value).takeIf { isAllowedWebUrl(it.toString()) } ?: return false
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        // The flag is set before startActivity so it is already in place when this activity pauses
        // and later resumes.
        awaitingExternalBrowserReturn = true
        return try { startActivity(intent); true }
        catch (_: ActivityNotFoundException) { awaitingExternalBrowserReturn = false; false }
    }

    companion object {
        private const val ExtraUrl = "com.dalroza.zenora.payment.URL"
        /**
         * Builds an explicit intent that carries the URL as a string extra; onCreate validates it
         * again.
         */
        fun intent(context: Context, uri: Uri): Intent = Intent(context, StripeWebPaymentActivity::class.java)
            .putExtra(ExtraUrl, uri.toString())
    }
}

/**
 * Compared with the digits before the first dot of the WebView package's versionName; for example
 * "79.0.3945" gives 79, which is rejected.
 */
const val MinimumStripeWebViewMajorVersion = 80

/**
 * The content box is padded down by this height so the top bar, drawn over it, does not cover the
 * page.
 */
private val PaymentNavigationHeight = 50.dp

@Composable
internal fun StripeWebPaymentScreen(
    initialUrl: String,
    onClose: () -> Unit,
    onOpenExternalBrowser: () -> Boolean
) {
    // Checked once for this screen. If the WebView is unsupported, none is ever created and the
    // screen opens directly on the UnsupportedWebView failure.
    val webViewSupported = remember {
        isStripeWebViewVersionSupported(WebView.getCurrentWebViewPackage()?.versionName)
    }
    // Loading starts as true only when a WebView will actually load the page.
    var loading by remember { mutableStateOf(webViewSupported) }
    var error by remember {
        mutableStateOf(if (webViewSupported) null else StripeWebLoadFailure.UnsupportedWebView)
    }
    var webView by remember { mutableStateOf<WebView?>(null) }
    val bridgeOrigin = remember(initialUrl) { webOrigin(initialUrl) }

    // Back closes the screen whenever a failure view is shown, even if the WebView has history;
    // otherwise it steps back through page history before closing.
    fun handleBack() {
        if (error != null) {
            onClose()
            return
        }
        val currentWebView = webView
        if (currentWebView?.canGoBack() == true) {
            currentWebView.goBack()
        } else {
            onClose()
        }
    }

    BackHandler(onBack = ::handleBack)

    // Give up if the page has not shown any content within 15 seconds.
    LaunchedEffect(loading, error) {
        // The effect is keyed on loading and error, so each change cancels the pending delay and
        // starts over; a retry (error null, loading true) gets a fresh 15-second window.
        if (!loading || error != null) return@LaunchedEffect
        delay(15_000)
        // Checked again after the delay: only a page that is still loading with no error becomes a
        // Generic failure.
        if (loading && error == null) {
            loading = false
            error = StripeWebLoadFailure.Generic
        }
    }

    // Keyed on Unit, so the cleanup runs once, when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            webView?.apply {
                stopLoading()
                clearHistory()
            }
            bridgeOrigin?.let { WebStorage.getInstance().deleteOrigin(it) }
            // Removes session cookies for every site, not just the payment origin; the null
            // callback means the result is not awaited.
            CookieManager.getInstance().removeSessionCookies(null)
            webView?.destroy()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ZenoraBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Clipping keeps the WebView from drawing under the top bar area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = PaymentNavigationHeight)
                .clipToBounds()
        ) {
            if (webViewSupported) {
                // The factory runs once, so configuration and the first loadUrl happen a single
                // time; the stored reference lets back handling, retry and disposal reach the
                // WebView.
                AndroidView(
                    factory = { context ->
                        WebView(context).also { view ->
                            configureStripeWebView(
                                webView = view,
                                onLoadingChanged = { loading = it },
                                onLoadFailed = {
                                    error = it
                                    loading = false
                                }
                            )
                            webView = view
                            view.loadUrl(initialUrl)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }

            // Drawn after the WebView in the same Box, so it covers the page. Retry clears the
            // error, shows the overlay and reloads, which also restarts the timeout.
            error?.let { loadError ->
                StripeWebPaymentFailureView(
                    message = stringResource(
                        when (loadError) {
                            // Certificate failures offer both retry and the external browser.
                            StripeWebLoadFailure.Certificate -> R.string.stripe_web_payment_ssl_error
                            // An old WebView offers only the external browser, since reloading
                            // cannot help.
                            StripeWebLoadFailure.UnsupportedWebView -> R.string.stripe_web_payment_webview_unsupported
                            StripeWebLoadFailure.Generic -> R.string.stripe_web_payment_error
                        }
                    ),
                    onRetry = {
                        error = null
                        loading = true
                        webView?.reload()
                    },
                    showRetry = loadError != StripeWebLoadFailure.UnsupportedWebView,
                    showExternalBrowser = loadError == StripeWebLoadFailure.Certificate ||
                        loadError == StripeWebLoadFailure.UnsupportedWebView,
                    onOpenExternalBrowser = onOpenExternalBrowser
                )
            }

            // Drawn last, so it sits above both the page and the failure view.
            AppLoadingOverlay(
                visible = loading,
                message = stringResource(R.string.common_loading)
            )
        }

        // The z-index and opaque background keep the bar above the content box.
        ZenoraTopBar(
            backContentDescription = stringResource(R.string.profile_settings_back),
            onBack = ::handleBack,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .zIndex(10f)
                .background(ZenoraBackground),
            title = stringResource(R.string.stripe_purchase_title)
        )
    }
}

/**
 * The message column takes all remaining height through weight, which pushes the optional buttons
 * to the bottom above a 20 dp spacer.
 */
@Composable
private fun StripeWebPaymentFailureView(
    message: String,
    onRetry: () -> Unit,
    showRetry: Boolean,
    showExternalBrowser: Boolean,
    onOpenExternalBrowser: () -> Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ZenoraBackground)
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Empty tinted circle used as a decorative icon.
            Surface(
                modifier = Modifier
                    .padding(top = 104.dp)
                    .size(56.dp),
                shape = CircleShape,
                color = Color(0xFFB85A52).copy(alpha = 0.12f)
            ) {}
            Text(
                text = stringResource(R.string.stripe_web_payment_failure_title),
                modifier = Modifier.padding(top = 24.dp),
                color = ZenoraTextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center
            )
            Text(
                text = message,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .widthIn(max = 300.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.58f),
                fontSize = 14.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp
            )
        }

        if (showRetry) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                color = Color(0xFF313131),
                onClick = onRetry
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.common_retry), color = Color.White, fontSize = 15.sp, fontFamily = ZenoraSerif)
                }
            }
        }

        // The Boolean returned by onOpenExternalBrowser is dropped, so if no browser opens, this
        // view stays on screen.
        if (showExternalBrowser) {
            Surface(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                color = Color.White.copy(alpha = 0.72f),
                border = BorderStroke(1.dp, Color.White),
                onClick = { onOpenExternalBrowser() }
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.stripe_web_payment_external_browser), color = ZenoraTextPrimary, fontSize = 15.sp, fontFamily = ZenoraSerif)
                }
            }
        }

        Box(Modifier.height(20.dp))
    }
}

/**
 * Takes the text before the first dot; null input or a non-numeric prefix gives null, for example
 * "120.0.6099.43" gives 120 and "beta" gives null.
 */
fun stripeWebViewMajorVersion(versionName: String?): Int? =
    versionName?.substringBefore('.')?.toIntOrNull()

/**
 * An unknown version counts as 0, so it is treated as unsupported.
 */
fun isStripeWebViewVersionSupported(versionName: String?): Boolean =
    (stripeWebViewMajorVersion(versionName) ?: 0) >= MinimumStripeWebViewMajorVersion

/**
 * The state lives in local variables captured by the callbacks, one set per WebView. The callbacks
 * report loading and failure only through the two lambdas.
 */
private fun configureStripeWebView(
    webView: WebView,
    onLoadingChanged: (Boolean) -> Unit,
    onLoadFailed: (StripeWebLoadFailure) -> Unit
) {
    // Switches to true once and is never reset, so after first content the overlay is not shown
    // again and later failures are ignored.
    var initialContentVisible = false
    // A main-frame failure before first content still ends in an error page, whose load callbacks
    // must not count as content; the next page start, such as a retry, clears it.
    var initialLoadFailed = false
    // Marks the load as failed before reporting it, so the error page's own progress and finish
    // callbacks cannot hide the failure.
    val failInitialLoad: (StripeWebLoadFailure) -> Unit = { initialLoadFailed = true; onLoadFailed(it) }

    // Called on progress of 80 or more, on commit-visible and on page-finished; whichever comes
    // first hides the overlay, and later calls do nothing.
    fun revealInitialContent() {
        if (initialContentVisible || initialLoadFailed) return
        initialContentVisible = true
        onLoadingChanged(false)
    }

    webView.setBackgroundColor(0xFFF0F0F0.toInt())
    // JavaScript and DOM storage are turned on for the page; file and content access, mixed
    // content, script-opened windows and autoplay without a gesture are turned off.
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        allowFileAccess = false
        allowContentAccess = false
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        javaScriptCanOpenWindowsAutomatically = false
        setSupportMultipleWindows(false)
        mediaPlaybackRequiresUserGesture = true
        safeBrowsingEnabled = true
    }
    // Third-party cookies are accepted for this WebView as well as first-party ones.
    CookieManager.getInstance().apply {
        setAcceptCookie(true)
        setAcceptThirdPartyCookies(webView, true)
    }
    webView.webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Treats 80% progress as enough to show the page, so slow subresources do not keep the
            // overlay up.
            if (newProgress >= 80) revealInitialContent()
        }
    }
    webView.webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Each page start clears the failure guard; the overlay comes back only if no content
            // has been shown yet.
            initialLoadFailed = false
            if (!initialContentVisible) onLoadingChanged(true)
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            revealInitialContent()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            revealInitialContent()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Only main-frame errors before first content fail the load; subresource errors are
            // ignored.
            if (request?.isForMainFrame == true && !initialContentVisible) {
                failInitialLoad(StripeWebLoadFailure.Generic)
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // A main-frame status of 400 or higher fails the load; a missing response counts as 0
            // and is ignored.
            if (request?.isForMainFrame == true && (errorResponse?.statusCode ?: 0) >= 400 && !initialContentVisible) {
                failInitialLoad(StripeWebLoadFailure.Generic)
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // Always cancels the request, so pages with certificate errors never load; before
            // first content this shows the Certificate failure with the external-browser option.
            handler.cancel()
            if (!initialContentVisible) failInitialLoad(StripeWebLoadFailure.Certificate)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (!request.isForMainFrame) return false
            val uri = request.url
            return when {
                uri.scheme.equals("https", ignoreCase = true) -> false
                uri.scheme.equals("about", ignoreCase = true) -> false
                uri.scheme.equals("http", ignoreCase = true) -> {
                    if (!initialContentVisible) failInitialLoad(StripeWebLoadFailure.Generic)
                    true
                }
                else -> {
                    // Failing to open an app only counts as a load failure before first content.
                    if (!openExternalPaymentScheme(view.context, uri) && !initialContentVisible) {
                        failInitialLoad(StripeWebLoadFailure.Generic)
                    }
                    true
                }
            }
        }
    }
}

/**
 * Parses intent: URIs into intents and wraps other schemes in ACTION_VIEW. It clears the component
 * and selector and adds BROWSABLE, then returns false on a parse failure or when startActivity
 * throws.
 */
private fun openExternalPaymentScheme(context: Context, uri: Uri): Boolean {
    val intent = runCatching {
        if (uri.scheme.equals("intent", ignoreCase = true)) {
            Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
        } else {
            Intent(Intent.ACTION_VIEW, uri)
        }
    }.getOrNull()?.apply {
        addCategory(Intent.CATEGORY_BROWSABLE)
        component = null
        selector = null
    } ?: return false
    return runCatching { context.startActivity(intent) }.isSuccess
}

/**
 * True only for https, compared ignoring case, with a non-blank host.
 */
internal fun isAllowedWebUrl(value: String): Boolean {
    val uri = Uri.parse(value)
    return uri.scheme.equals("https", ignoreCase = true) && !uri.host.isNullOrBlank()
}

private fun webOrigin(value: String): String? {
    val uri = Uri.parse(value)
    val scheme = uri.scheme ?: return null
    val host = uri.host ?: return null
    val port = uri.port.takeIf { it >= 0 }?.let { ":$it" }.orEmpty()
    return "$scheme://$host$port"
}

/**
 * Selects the failure message and which buttons the failure view shows.
 */
private enum class StripeWebLoadFailure {
    Generic,
    Certificate,
    UnsupportedWebView
}
