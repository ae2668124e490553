/*
 * Shows a scrolling, paged list of purchase records fetched from a PurchaseHistoryAPI, with an
 * empty message, an error banner with retry, and a full-screen loader for the first fetch. The
 * screen owns six remembered states that it passes to loadPurchaseHistory. That function reads the
 * states to decide which page to ask for, then writes the results back from the API callback. The
 * first page loads when the screen enters composition, and each later page loads when the last
 * card is composed. Each record is drawn by PurchaseHistoryCard, which maps status codes to a
 * label and colour and normalises timestamps for display.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.core.payment.PurchaseHistoryItem
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.zenoraBackground
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The screen holds no view model, so the remembered states below live only as long as this call
 * stays in composition.
 */
@Composable
fun ProfilePurchaseHistoryScreen(
    api: PurchaseHistoryAPI,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val items = remember { mutableStateOf<List<PurchaseHistoryItem>>(emptyList()) }
    // Page number last received from the server, starting at 0 so that the first non-reset load
    // asks for page 1.
    val page = remember { mutableStateOf(0) }
    // Starts at 1 so that the first paging check page >= totalPages does not block before any
    // response has arrived.
    val totalPages = remember { mutableStateOf(1) }
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // Handle of the in-flight or most recent request, kept so it can be cancelled on dispose or
    // replaced by the next load.
    val request = remember { mutableStateOf<APICancellable?>(null) }

    // Keyed on Unit, so the reset load runs once per entry into composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        loadPurchaseHistory(api, loading, page, totalPages, failed, request, items, true)
    }
    // Cancels the held request when the screen leaves composition, so the callback does not write
    // into states of a screen that is gone.
    DisposableEffect(Unit) { onDispose { request.value?.cancel() } }

    Box(modifier.fillMaxSize().background(zenoraBackground), Alignment.TopCenter) {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            Arrangement.Top,
            Alignment.Start
        ) {
            ZenoraTopBar(
                stringResource(R.string.profile_settings_back),
                onBack,
                Modifier,
                stringResource(R.string.purchase_history_title)
            )
            Box(Modifier.fillMaxWidth().weight(1f), Alignment.TopStart) {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp)
                ) {
                    // Keys must be unique in a LazyColumn, which is why appended pages are
                    // deduplicated by orderNo in loadPurchaseHistory.
                    itemsIndexed(items.value, key = { _, item -> item.orderNo }) { index, item ->
                        PurchaseHistoryCard(item)
                        // Reaching the last card requests the next page
                        if (index == items.value.lastIndex) {
                            // Keyed on the index, so each new last position fires once. A failed
                            // load is not retried by scrolling, only by the banner. If a whole
                            // page fits on screen, the next page is requested straight away.
                            LaunchedEffect(index) {
                                loadPurchaseHistory(api, loading, page, totalPages, failed, request, items, false)
                            }
                        }
                    }
                }
                // Requiring both not loading and not failed keeps the empty message from showing
                // before the first response or alongside the error banner.
                if (!loading.value && !failed.value && items.value.isEmpty()) {
                    Text(
                        stringResource(R.string.purchase_history_empty),
                        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 120.dp),
                        zenoraTextPrimary.copy(alpha = 0.52f),
                        fontSize = 14.sp,
                        fontFamily = zenoraSerif,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        if (failed.value) {
            // With no items the retry reloads from page 1. Otherwise it retries the next page,
            // leaving the cards already shown in place.
            AppErrorBanner(
                stringResource(R.string.common_load_failed),
                stringResource(R.string.common_retry),
                onRetry = {
                loadPurchaseHistory(
                    api, loading, page, totalPages, failed, request, items, items.value.isEmpty()
                )
            })
        }
        // Shown only while nothing is listed yet, so later pages load under the visible list
        // without a blocking overlay.
        AppLoadingOverlay(
            loading.value && items.value.isEmpty(),
            stringResource(R.string.common_loading)
        )
    }
}

// Loads the first page when reset, otherwise the page after the current one
private fun loadPurchaseHistory(
    api: PurchaseHistoryAPI,
    loading: MutableState<Boolean>,
    page: MutableState<Int>,
    totalPages: MutableState<Int>,
    failed: MutableState<Boolean>,
    request: MutableState<APICancellable?>,
    items: MutableState<List<PurchaseHistoryItem>>,
    reset: Boolean
) {
    // The loading flag stops overlapping loads. A non-reset call stops once the last page is
    // reached, e.g. page 3 of 3, while a reset always goes through.
    if (loading.value || (!reset && page.value >= totalPages.value)) return
    // Reset ignores the stored page, e.g. page 2 leads to a request for 1 on reset and for 3
    // otherwise.
    val nextPage = if (reset) 1 else page.value + 1
    loading.value = true
    failed.value = false
    request.value?.cancel()
    // The callback writes Compose state directly, so it relies on the API delivering results in a
    // way that is fine for state writes.
    request.value = api.list(nextPage) { result ->
        loading.value = false
        result.onSuccess { pageData ->
            items.value = if (reset) {
                // A reset replaces the list rather than merging, so pages from before the reset
                // are dropped.
                pageData.items
            } else {
                (items.value + pageData.items).distinctBy { it.orderNo }
            }
            // Stores the page number the server reports, not the requested nextPage, so the next
            // request follows the server's numbering.
            page.value = pageData.pageNum
            totalPages.value = pageData.totalPages
            // Logged only for a reset load. The quantity is the size of that first page, not the
            // total number of purchases.
            if (reset) AnalyticsService.log(
                AnalyticsService.Event.PurchaseHistoryViewed,
                mapOf(AnalyticsService.Parameter.Quantity to AnalyticsService.Value.Integer(pageData.items.size.toLong()))
            )
        }.onFailure { failed.value = true }
    }
}

@Composable
private fun PurchaseHistoryCard(item: PurchaseHistoryItem) {
    // Any status code without its own branch, including 3, is shown with the failed label.
    val status = purchaseStatus(item.status)
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        Alignment.TopStart
    ) {
        ZenoraCard(RoundedCornerShape(16.dp), Modifier.fillMaxWidth().heightIn(min = 118.dp)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), Arrangement.Top, Alignment.Start) {
                Row(
                    Modifier.fillMaxWidth(),
                    Arrangement.Start,
                    Alignment.CenterVertically
                ) {
                    // Renewals get a middle-dot suffix on the purchase type. The single-line
                    // ellipsis keeps a long title from pushing the status pill off the row.
                    Text(
                        if (item.isRenewal) item.purchaseType + " \u00b7 " + stringResource(R.string.purchase_history_renewal) else item.purchaseType,
                        Modifier.weight(1f),
                        zenoraTextPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = zenoraSerif,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // The pill background is the status colour at 12% alpha, so each label sits on
                    // a faint tint of its own text colour.
                    Box(
                        Modifier.padding(start = 8.dp).heightIn(min = 22.dp).widthIn(min = 56.dp)
                            .background(
                                status.color.copy(alpha = 0.12f),
                                RoundedCornerShape(10.dp)
                            )
                            .padding(horizontal = 10.dp, vertical = 2.dp),
                        Alignment.Center
                    ) {
                        Text(
                            stringResource(status.title),
                            color = status.color,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = zenoraSerif,
                            maxLines = 1
                        )
                    }
                }
                // The time is always present. Quantity and price are added only when meaningful,
                // so a record with neither shows just the time.
                val details = buildList {
                    add(formatPurchaseTime(item.purchaseTime))
                    if (item.quantity > 0) add(
                        stringResource(
                            R.string.purchase_history_quantity,
                            item.quantity
                        )
                    )
                    if (item.price > 0.0 && !item.currency.isNullOrBlank()) {
                        // Locale.US fixes the decimal point, e.g. price 9.5 shows as the currency
                        // followed by 9.50 in any device locale.
                        add(item.currency + " " + String.format(Locale.US, "%.2f", item.price))
                    }
                }
                Text(
                    details.joinToString("  ·  "),
                    Modifier.padding(top = 10.dp),
                    zenoraTextPrimary.copy(alpha = 0.58f),
                    fontSize = 13.sp,
                    fontFamily = zenoraSerif,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    stringResource(R.string.purchase_history_order_no) + " " + item.orderNo,
                    Modifier.padding(top = 8.dp),
                    zenoraTextPrimary.copy(alpha = 0.38f),
                    fontSize = 11.sp,
                    fontFamily = zenoraSerif,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Pending and processing share one colour. Refunded, partial refund and the failed fallback share
 * another.
 */
private fun purchaseStatus(code: Int): PurchaseStatusVisual = when (code) {
    0 -> PurchaseStatusVisual(R.string.purchase_history_status_pending, Color(0xFFA47D50))
    1 -> PurchaseStatusVisual(R.string.purchase_history_status_processing, Color(0xFFA47D50))
    2 -> PurchaseStatusVisual(R.string.purchase_history_status_success, Color(0xFF4D8060))
    4 -> PurchaseStatusVisual(R.string.purchase_history_status_refunded, Color(0xFFB85A52))
    5 -> PurchaseStatusVisual(R.string.purchase_history_status_partial_refund, Color(0xFFB85A52))
    else -> PurchaseStatusVisual(R.string.purchase_history_status_failed, Color(0xFFB85A52))
}

private fun formatPurchaseTime(value: String): String {
    // Order matters because parse(String) need not consume the whole input. A pattern without an
    // offset, tried first, would accept an offset-bearing string and read it as UTC.
    val formats = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss"
    )
    val date = formats.firstNotNullOfOrNull { format ->
        runCatching { SimpleDateFormat(format, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value) }.getOrNull()
    }
    // The output formatter uses its default time zone, so parsed instants are shown in local time.
    // Unparsable input falls back to its first 16 characters with T replaced, the same length as
    // the yyyy-MM-dd HH:mm output.
    return date?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(it) } ?: value.replace("T", " ").take(16)
}
