/*
 * Shows a paged list of past divination questions loaded through DivinationAPI and turns a tapped
 * record's detail into interpretation input for onOpen. All screen state lives in remembered
 * MutableState holders that are passed into the top-level load and open functions, whose callbacks
 * write results back and trigger recomposition. load and open share one request slot, so starting
 * either calls cancel on the call before it, and the slot is cancelled when the screen leaves
 * composition. The failure flag and the remembered failed item decide whether retry reopens a
 * detail or reloads the list. Timestamps are parsed from several ISO-like forms in UTC and
 * reformatted for the device locale.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.designsystem.ZenoraColor
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppRefreshContainer
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
fun DivinationHistoryScreen(
    api: DivinationAPI,
    onBack: () -> Unit,
    onOpen: (DivinationInterpretationInput) -> Unit,
    modifier: Modifier = Modifier,
) {
    val items = remember { mutableStateOf(emptyList<DivinationHistoryItem>()) }
    // Page 0 means no page has arrived yet; the footer spinner checks page > 0, so the first load
    // shows the full overlay instead.
    val page = remember { mutableStateOf(0) }
    val totalPages = remember { mutableStateOf(1) }
    val loading = remember { mutableStateOf(false) }
    val refreshing = remember { mutableStateOf(false) }
    val loadingDetail = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val failedDetail = remember { mutableStateOf<DivinationHistoryItem?>(null) }
    // Latest handle from either load or open, kept so a newer call or disposal can cancel it.
    val request = remember { mutableStateOf<APICancellable?>(null) }
    // Resolved during composition because the load and open callbacks run outside it and cannot
    // call stringResource.
    val untitled = stringResource(R.string.divination_history_untitled)

    // Runs once when the screen enters composition: logs the view and fetches page 1 from scratch.
    LaunchedEffect(Unit) {
        AnalyticsService.log(AnalyticsService.Event.DivinationHistoryViewed)
        load(api, loading, page, totalPages, refreshing, failed, failedDetail, request, items, reset = true)
    }
    DisposableEffect(Unit) { onDispose { request.value?.cancel() } }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF2F2F2))
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        ZenoraTopBar(
            backContentDescription = stringResource(R.string.divination_start_back),
            onBack = onBack,
            title = stringResource(R.string.divination_history_title),
        )

        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            AppRefreshContainer(
                isRefreshing = refreshing.value,
                onRefresh = { load(api, loading, page, totalPages, refreshing, failed, failedDetail, request, items, reset = true, refresh = true) },
                modifier = Modifier.fillMaxSize(),
                enabled = !loading.value && !loadingDetail.value,
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
                ) {
                    // Loading and failure are checked before the empty case, so a list with no
                    // rows shows why instead of the empty message; once rows exist they stay
                    // visible through later loads and failures.
                    when {
                        items.value.isEmpty() && loading.value -> item { Text(stringResource(R.string.common_loading), color = ZenoraColor.Muted, modifier = Modifier.padding(top = 24.dp)) }
                        items.value.isEmpty() && failed.value -> item { Text(stringResource(R.string.common_load_failed), color = ZenoraColor.Muted, modifier = Modifier.padding(top = 24.dp)) }
                        items.value.isEmpty() -> item { Text(stringResource(R.string.divination_history_empty), color = ZenoraColor.Muted, modifier = Modifier.padding(top = 24.dp)) }
                        else -> {
                            // Keys are record ids; appended pages are de-duplicated by recordId in
                            // load so rows already shown are not repeated.
                            items(items.value, key = { it.recordId }) { row ->
                                HistoryRow(row, untitled) { open(api, loadingDetail, failed, failedDetail, request, untitled, onOpen, row) }
                                Spacer(Modifier.height(10.dp))
                            }
                            item {
                                // For example, with page 2 of 3 this is true; after page 3 arrives
                                // it is false, the footer stops responding and shows the no-more
                                // text.
                                val canLoadMore = page.value < totalPages.value
                                Row(
                                    modifier = Modifier.fillMaxWidth().clickable(enabled = canLoadMore) { load(api, loading, page, totalPages, refreshing, failed, failedDetail, request, items, reset = false) }.padding(top = 8.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The spinner replaces the footer text for any load after a
                                    // page has arrived, including a pull refresh.
                                    if (loading.value && page.value > 0) {
                                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                                    } else {
                                        Text(
                                            if (canLoadMore) stringResource(R.string.divination_history_load_more) else stringResource(R.string.divination_history_no_more),
                                            color = Color.Black,
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (failed.value) {
                // failedDetail is set only when open fails, so retry reopens that record;
                // otherwise the list reloads, from page 1 when nothing is shown, else the next
                // page.
                AppErrorBanner(
                    message = stringResource(R.string.common_load_failed),
                    retryTitle = stringResource(R.string.common_retry),
                    onRetry = {
                        val detail = failedDetail.value
                        if (detail != null) open(api, loadingDetail, failed, failedDetail, request, untitled, onOpen, detail)
                        else load(api, loading, page, totalPages, refreshing, failed, failedDetail, request, items, reset = items.value.isEmpty())
                    },
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                )
            }

            // Covers the first load with no rows and every detail load; later page loads use the
            // footer spinner instead.
            AppLoadingOverlay(
                visible = (loading.value && items.value.isEmpty()) || loadingDetail.value,
                message = stringResource(R.string.common_loading),
            )
        }
    }
}

private fun load(
    api: DivinationAPI,
    loading: MutableState<Boolean>,
    page: MutableState<Int>,
    totalPages: MutableState<Int>, refreshing: MutableState<Boolean>, failed: MutableState<Boolean>, failedDetail: MutableState<DivinationHistoryItem?>,
    request: MutableState<APICancellable?>,
    items: MutableState<List<DivinationHistoryItem>>,
    reset: Boolean,
    refresh: Boolean = false,
) {
    // Drops a second load while one is running, such as repeated taps on the footer.
    if (loading.value) return
    // A reset starts at page 1; otherwise the next page, e.g. 3 after page 2.
    val nextPage = if (reset) 1 else page.value + 1
    // Appending past the last page is a no-op, e.g. page 3 of 3.
    if (!reset && page.value >= totalPages.value) return
    loading.value = true
    // True only for pull refresh, so the refresh indicator does not appear for footer or retry
    // loads.
    refreshing.value = refresh
    failed.value = false
    // Clearing the failed detail makes a later retry reload the list rather than reopen a record.
    failedDetail.value = null
    request.value?.cancel()
    // On success a reset replaces the rows, while an append adds the new page and keeps the first
    // row per recordId.
    request.value = api.history(pageNum = nextPage) { result ->
        loading.value = false
        refreshing.value = false
        result.getOrNull()?.let { data ->
            items.value = if (reset) data.items else (items.value + data.items).distinctBy { it.recordId }
            page.value = data.pageNum
            // Keeps totalPages at least pageNum; e.g. a reported total of 0 on page 1 becomes 1,
            // so canLoadMore is false.
            totalPages.value = data.totalPages.coerceAtLeast(data.pageNum)
        }
        // On failure rows and page stay as they were, so retry can continue from the same point.
        if (result.isFailure) failed.value = true
    }
}

private fun open(
    api: DivinationAPI,
    loadingDetail: MutableState<Boolean>, failed: MutableState<Boolean>, failedDetail: MutableState<DivinationHistoryItem?>,
    request: MutableState<APICancellable?>,
    untitled: String,
    onOpen: (DivinationInterpretationInput) -> Unit,
    item: DivinationHistoryItem,
) {
    // Ignores taps on other rows while a detail is loading.
    if (loadingDetail.value) return
    loadingDetail.value = true
    failed.value = false
    failedDetail.value = null
    // Because the slot is shared, this also cancels a list load that is still in flight.
    request.value?.cancel()
    request.value = api.detail(item.recordId) { result ->
        loadingDetail.value = false
        result.getOrNull()?.let { detail ->
            val question = item.question?.ifBlank { null } ?: untitled
            onOpen(
                DivinationInterpretationInput(
                    // History records carry no analysis, so a neutral one is built from the stored question.
                    analysis = DivinationQuestionAnalysis(question, question, "other", "", "other", ""),
                    localHexagram = detail.benHexagram.toLocalHexagram(detail.bianHexagram),
                    castResult = DivinationCastResult(detail.recordId, detail.benHexagram, detail.bianHexagram),
                    cachedSimpleReading = detail.simpleReading,
                    deepReadingDone = detail.deepReadingDone,
                    source = DivinationInterpretationSource.History,
                ),
            )
        }
        // Remembers the record so the banner's retry opens the same one.
        if (result.isFailure) {
            failed.value = true
            failedDetail.value = item
        }
    }
}

/** One past question, with the time it was asked; null or blank questions show the untitled label. */
@Composable
private fun HistoryRow(item: DivinationHistoryItem, untitled: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.86f), RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 20.dp),
    ) {
        Text(
            text = item.question?.takeIf(String::isNotBlank) ?: untitled,
            color = ZenoraTextPrimary.copy(alpha = 0.88f),
            fontSize = 14.sp,
            fontFamily = ZenoraSerif,
            lineHeight = 22.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 5,
        )
        // Shows createdAt through formatDivinationHistoryDate, which falls back to the raw text
        // when no pattern parses.
        Text(
            text = formatDivinationHistoryDate(item.createdAt),
            modifier = Modifier.padding(top = 12.dp),
            color = ZenoraColor.Muted,
            fontSize = 13.sp,
            fontFamily = ZenoraSerif,
        )
    }
}

/**
 * Builds the local hexagram from the binary codes of this hexagram and, when present, the
 * transformed one; a null transformed hexagram passes a null code.
 */
private fun DivinationHexagram.toLocalHexagram(transformed: DivinationHexagram?): SixYaoHexagram =
    sixYaoHexagramFromBinaryCodes(binaryCode, transformed?.binaryCode)

/**
 * Parses a server timestamp and formats it for the device locale, or returns a trimmed raw string
 * when no pattern fits.
 */
fun formatDivinationHistoryDate(value: String): String {
    val locale = Locale.getDefault()
    // Tried in order, most specific first, so fractional seconds with an offset match before the
    // plainer forms.
    val formats = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
    )
    val date = formats.firstNotNullOfOrNull { format ->
        runCatching {
            // Locale.US keeps parsing independent of device locale, and UTC is applied to stamps
            // without an offset; parse errors become null through runCatching so the next pattern
            // is tried.
            SimpleDateFormat(format, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
        }.getOrNull()
    } ?: return value.replace("T", " ").take(16)
    // Chinese and Japanese locales get year-month-day with CJK markers; all others get an
    // abbreviated month name first.
    val pattern = when (locale.language) {
        "zh", "ja" -> "yyyy年MM月dd日 HH:mm"
        else -> "MMM d, yyyy HH:mm"
    }
    // This formatter keeps the default time zone, so the UTC instant is shown in device local
    // time.
    return SimpleDateFormat(pattern, locale).format(date)
}
