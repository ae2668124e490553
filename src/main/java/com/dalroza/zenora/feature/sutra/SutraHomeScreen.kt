/*
 * Builds the three-tab sutra home and the page frame that the detail screen also uses. On entry
 * and on each retry, one DisposableEffect fires four requests at once and gives their callbacks a
 * shared pending counter; sutraHomeFinish counts a finished request and clears loading at zero. A
 * filter change takes a separate path that reloads only the scripture list through its own request
 * holder, which another effect owns. The list content switches on the selected tab index: 0 the
 * context tab, 1 the daily card and article, any other value the library filters and scriptures.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import kotlin.jvm.internal.Ref

/** The text colours of the sutra screens. */
internal val Ink: Color = ZenoraTextPrimary
internal val MutedInk: Color = ZenoraTextSecondary

/**
 * The sutra home: the context tab (passages for a feeling), the intro tab (the daily inspiration
 * and the latest article) and the library tab (filters and scriptures). Enums, the scripture list,
 * the article and the daily inspiration load together; a retry loads all four again.
 */
@Composable
fun SutraHomeScreen(
    scriptureAPI: ScriptureAPI,
    onBack: () -> Unit,
    onSutraSelected: (String) -> Unit,
    onReadingSelected: (String) -> Unit,
    onRecallSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val selectedTab = remember { SutraHomeSelectedTab() }
    val selectedCategory = remember { SutraHomeSelectedCategory() }
    val selectedDifficulty = remember { SutraHomeSelectedDifficulty() }
    val selectedEmotion = rememberSelectedEmotion()
    val enums = remember { mutableStateOf<ScriptureEnums?>(null) }
    val scriptures = remember { mutableStateOf<List<ScriptureListItem>>(emptyList()) }
    val article = remember { mutableStateOf<ScriptureArticle?>(null) }
    val daily = remember { mutableStateOf<ScriptureDailyInspiration?>(null) }
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // Serves only as an effect key: incrementing it on retry makes the four-request effect run
    // again.
    val attempt = remember { mutableIntStateOf(0) }
    val scripturesRequest = remember { mutableStateOf<APICancellable?>(null) }

    // Keyed on attempt, so a retry disposes the previous run's requests object and starts anew;
    // the list request reads the current filters, so a retry keeps the chosen category and
    // difficulty.
    DisposableEffect(scriptureAPI, attempt.intValue) {
        failed.value = false
        loading.value = true
        val pending = Ref.IntRef()
        // One count per request below: with sutraHomeFinish, 4 becomes 3, 2, 1 and then 0, and
        // only the last finish clears loading.
        pending.element = 4
        // listOfNotNull drops any call that returns null, so the disposable receives only real
        // handles.
        SutraHomeRequestsDisposable(
            listOfNotNull(
                scriptureAPI.enums(SutraHomeEnumsCallback(enums, failed, pending, loading)),
                scriptureAPI.list(
                    difficulty = selectedDifficulty.value,
                    categories = listOfNotNull(selectedCategory.value),
                    completion = SutraHomeScripturesCallback(scriptures, failed, pending, loading),
                ),
                scriptureAPI.latestArticle(SutraHomeArticleCallback(article, pending, loading)),
                scriptureAPI.daily(SutraHomeDailyCallback(daily, pending, loading)),
            ),
        )
    }
    // Owns the filter-driven list request holder; it is keyed only on the API, so filter reloads
    // never restart it.
    DisposableEffect(scriptureAPI) { SutraRequestCanceller(scripturesRequest) }

    // A filter change reloads only the scripture list, with both filters as they now stand.
    fun reloadScriptures() {
        scripturesRequest.value?.cancel()
        failed.value = false
        loading.value = true
        val pending = Ref.IntRef()
        // A single list callback is expected on this path, so its finish alone clears loading.
        pending.element = 1
        scripturesRequest.value = scriptureAPI.list(
            difficulty = selectedDifficulty.value,
            categories = listOfNotNull(selectedCategory.value),
            completion = SutraHomeScripturesCallback(scriptures, failed, pending, loading),
        )
    }

    SutraPage(
        title = stringResource(R.string.sutra_home_title),
        onBack = onBack,
        failed = failed.value,
        onRetry = { attempt.intValue += 1 },
        loading = loading.value,
        modifier = modifier,
    ) {
        SutraHomeTabs(selectedTab)
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            when (selectedTab.intValue) {
                // Tab 0 holds one item, built from the recall callback and the remembered emotion.
                0 -> item { sutraContextTabItem(onRecallSelected, selectedEmotion) }
                1 -> {
                    // Items appear only once their requests produced values; before that, tab 1 is
                    // empty.
                    daily.value?.let { value ->
                        item { SutraDailyCard(value, onReadingSelected) }
                    }
                    article.value?.let { value ->
                        item {
                            // The article banner is a fixed drawable, not an image taken from the
                            // article.
                            Image(
                                painter = painterResource(R.drawable.sutra_beginner_article),
                                contentDescription = null,
                                modifier = Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(16.dp)),
                                contentScale = ContentScale.Crop,
                            )
                        }
                        item { SutraIntroTabArticleItem(value)(this) }
                        // One item per article block, each given the whole block list and the
                        // reading callback.
                        items(count = value.blocks.size) { index ->
                            SutraIntroTabBlockItem(value.blocks, onReadingSelected)(this, index)
                        }
                    }
                }
                else -> {
                    item {
                        SutraLibraryTabFilters(
                            enums.value,
                            selectedCategory.value,
                            { category ->
                                selectedCategory.value = category.ifEmpty { null }
                                reloadScriptures()
                            },
                            selectedDifficulty.value,
                            { difficulty ->
                                selectedDifficulty.value = difficulty.ifEmpty { null }
                                reloadScriptures()
                            },
                        )(this)
                    }
                    val list = scriptures.value
                    // Keyed by scriptureCode, so codes must be unique within the list; a lazy list
                    // rejects duplicate keys.
                    items(count = list.size, key = { index -> list[index].scriptureCode }) { index ->
                        ScriptureRow(list[index], onSutraSelected)
                    }
                    // The empty line appears only when nothing is loading or failed, so it neither
                    // flashes during a load nor sits under the error banner.
                    if (list.isEmpty() && !loading.value && !failed.value) sutraEmptyItem()
                }
            }
        }
    }
}

/** The line a list shows when it holds nothing. */
internal fun LazyListScope.sutraEmptyItem() {
    item {
        Text(
            text = stringResource(R.string.sutra_empty),
            modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
            color = MutedInk,
            fontSize = 14.sp,
            fontFamily = ZenoraSerif,
        )
    }
}

/**
 * The frame of every sutra page: the top bar over [content], then [overlay], the load-failure
 * banner with its retry, and the loading overlay.
 */
@Composable
internal fun SutraPage(
    title: String,
    onBack: () -> Unit,
    failed: Boolean,
    onRetry: () -> Unit,
    loading: Boolean,
    modifier: Modifier = Modifier,
    overlay: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // Children draw in order, so the overlay, then the banner, then the loading overlay sit above
    // the page content.
    Box(modifier.fillMaxSize().background(ZenoraBackground)) {
        // The system bar insets pad only the column, so the background still fills behind the
        // status and navigation bars.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            ZenoraTopBar(backContentDescription = stringResource(R.string.sutra_back), onBack = onBack, title = title)
            content()
        }
        overlay()
        if (failed) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = onRetry,
                modifier = Modifier.align(Alignment.BottomCenter).padding(20.dp),
            )
        }
        AppLoadingOverlay(loading, stringResource(R.string.common_loading))
    }
}

/** Counts one finished home request; loading ends when none is pending. */
internal fun sutraHomeFinish(pending: Ref.IntRef, loading: MutableState<Boolean>) {
    // Comparing with <= 0 keeps loading false even if more finishes arrive than were counted.
    pending.element -= 1
    if (pending.element <= 0) loading.value = false
}

@Composable
private fun SutraHomeTabs(selectedTab: MutableIntState) {
    // The three tabs share the width equally; a click writes the index that the tab switch in
    // SutraHomeScreen reads.
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        listOf(R.string.sutra_tab_context, R.string.sutra_tab_intro, R.string.sutra_tab_library)
            .forEachIndexed { index, titleRes ->
                val selected = selectedTab.intValue == index
                Column(
                    modifier = Modifier.weight(1f).clickable { selectedTab.intValue = index },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(titleRes),
                        modifier = Modifier.padding(vertical = 10.dp),
                        color = if (selected) Ink else MutedInk,
                        fontSize = 15.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                        fontFamily = ZenoraSerif,
                    )
                    // The underline stays the same size when unselected and only turns
                    // transparent, so the tab labels do not shift when the selection changes.
                    Box(Modifier.width(40.dp).height(2.dp).background(if (selected) Ink else Color.Transparent))
                }
            }
    }
}

@Composable
private fun SutraDailyCard(daily: ScriptureDailyInspiration, onReadingSelected: (String) -> Unit) {
    // Tapping the card opens the reader for the daily passage code.
    Surface(
        onClick = { onReadingSelected(daily.passageCode) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = Color.White.copy(alpha = 0.6f),
    ) {
        Row(Modifier.padding(18.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Image(painterResource(R.drawable.sutra_hero_lotus), null, Modifier.size(44.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = if (daily.scriptureTitle.isBlank()) {
                        stringResource(R.string.sutra_daily_title)
                    } else {
                        stringResource(R.string.sutra_daily_title_with_scripture, daily.scriptureTitle)
                    },
                    color = MutedInk,
                    fontSize = 12.sp,
                    fontFamily = ZenoraSerif,
                )
                (daily.keyQuote ?: daily.shortSummary)?.let { quote ->
                    Text(text = quote, color = Ink, fontSize = 17.sp, lineHeight = 26.sp, fontFamily = ZenoraSerif)
                }
                daily.reflectionQuestion?.let { question ->
                    Text(text = question, color = MutedInk, fontSize = 13.sp, fontFamily = ZenoraSerif)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.sutra_start_reading),
                        color = Ink,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = ZenoraSerif,
                    )
                    Spacer(Modifier.width(8.dp))
                    Image(painterResource(R.drawable.sutra_hero_arrow), null, Modifier.size(20.dp))
                }
            }
        }
    }
}

@Composable
private fun ScriptureRow(item: ScriptureListItem, onSutraSelected: (String) -> Unit) {
    // Tapping a row opens that scripture's detail by its code.
    Surface(
        onClick = { onSutraSelected(item.scriptureCode) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White.copy(alpha = 0.5f),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            RemoteImage(
                imageManager = AppServices.imageManager,
                url = item.coverImage,
                placeholder = R.drawable.sutra_hero_lotus,
                contentDescription = null,
                modifier = Modifier.size(width = 52.dp, height = 68.dp).clip(RoundedCornerShape(8.dp)),
            )
            // The title takes the remaining width through weight, which keeps the read label and
            // the arrow at the row's end.
            Text(
                text = item.title,
                modifier = Modifier.weight(1f).padding(horizontal = 14.dp),
                color = Ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            Text(text = stringResource(R.string.sutra_read_scripture), color = MutedInk, fontSize = 13.sp, fontFamily = ZenoraSerif)
            Image(painterResource(R.drawable.sutra_read_arrow), null, Modifier.padding(start = 4.dp).size(16.dp))
        }
    }
}
