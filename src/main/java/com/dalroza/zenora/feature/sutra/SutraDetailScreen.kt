/*
 * Shows one scripture through two chained requests: a detail request whose handler is also given
 * the passage states, and a chapter-passages request started by loadChapter from the chapter chips
 * and from retry. All flags, results and request handles live in remembered states that are passed
 * by reference to helpers, so their callbacks write straight into composition state. Each new
 * request cancels the one previously stored in the same holder. A DisposableEffect keyed on the
 * API and scripture code starts the first load and returns a dispose object built from both
 * request holders. The reading button exists only while the selected index points into the loaded
 * passages.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * One scripture: its header and tags, a chip per chapter, and the passages of the chosen chapter.
 * A tap selects a passage; the button opens the selected one in the reader.
 */
@Composable
fun SutraDetailScreen(
    scriptureAPI: ScriptureAPI,
    scriptureCode: String,
    onBack: () -> Unit,
    onOpenPassage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val detail = remember { mutableStateOf<ScriptureDetail?>(null) }
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val request = remember { mutableStateOf<APICancellable?>(null) }
    val passageRequest = remember { mutableStateOf<APICancellable?>(null) }
    val passagesLoading = remember { mutableStateOf(false) }
    val passages = remember { mutableStateOf<List<ScripturePassageSummary>>(emptyList()) }
    val selectedChapter = remember { SelectedChapterInit() }
    val selectedPassage = remember { SelectedPassageInit() }

    fun loadDetail() {
        // Drops any earlier detail request before a new one is stored in the same holder, so a
        // retry or key change never leaves two detail loads attached to this screen.
        request.value?.cancel()
        failed.value = false
        loading.value = true
        request.value = scriptureAPI.detail(
            scriptureCode,
            sutraDetailResultHandler(loading, detail, scriptureAPI, passageRequest, passagesLoading, passages, selectedPassage, failed),
        )
    }
    // Restarts when the API or the scripture code changes, so a new code loads its own detail; the
    // returned object is what runs when the effect leaves or restarts.
    DisposableEffect(scriptureAPI, scriptureCode) {
        loadDetail()
        SutraDetailDisposeEffect(request, passageRequest)
    }

    SutraPage(
        title = stringResource(R.string.sutra_detail_title),
        onBack = onBack,
        failed = failed.value,
        onRetry = {
            // Without a detail the whole scripture loads again; otherwise only the chosen chapter's
            // passages.
            val loaded = detail.value
            if (loaded == null) {
                loadDetail()
            } else {
                // Retry reuses the currently selected chapter index, so it reloads the chapter
                // whose passages failed.
                loadChapter(
                    scriptureAPI, passageRequest, passagesLoading, passages, selectedPassage,
                    failed, loaded, selectedChapter.intValue,
                )
            }
        },
        loading = loading.value || passagesLoading.value,
        modifier = modifier,
    ) {
        // Until the detail arrives the list is empty, because the header, the chips and the
        // passages all depend on it.
        val value = detail.value
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (value != null) {
                item { SutraDetailHeader(value) }
                item {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        content = SutraDetailChapterRow(
                            value, selectedChapter, scriptureAPI, passageRequest,
                            passagesLoading, passages, selectedPassage, failed,
                        ),
                    )
                }
                val list = passages.value
                // Keys join index and passage code, e.g. index 2 with code p7 gives 2-p7, so keys
                // stay distinct even if a chapter repeats a passage code.
                items(
                    count = list.size,
                    key = SutraDetailPassageItemKey({ index, passage -> "$index-${passage.passageCode}" }, list),
                    contentType = SutraDetailPassageItemContentType(list),
                ) { index ->
                    SutraDetailPassageItemContent(list, selectedPassage)(this, index)
                }
            }
        }
        // getOrNull hides the button while the list is empty, such as during a chapter load after
        // loadChapter cleared it, and whenever the selected index lies beyond the list.
        passages.value.getOrNull(selectedPassage.intValue)?.let { passage ->
            Button(
                onClick = OpenPassageAction(onOpenPassage, passage),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp).height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Ink, contentColor = Color.White),
            ) {
                Text(text = stringResource(R.string.sutra_start_reading), fontSize = 15.sp, fontFamily = ZenoraSerif)
            }
        }
    }
}

/**
 * Loads the passages of chapter [index] of [detail]. The list empties and the first passage is
 * selected while they load; a failure raises the failed flag.
 */
internal fun loadChapter(
    api: ScriptureAPI,
    passageRequest: MutableState<APICancellable?>,
    passagesLoading: MutableState<Boolean>,
    passages: MutableState<List<ScripturePassageSummary>>,
    selectedPassage: MutableIntState,
    failed: MutableState<Boolean>,
    detail: ScriptureDetail,
    index: Int,
) {
    // Cancel, clear and reset selection happen before anything else, so the previous chapter's
    // rows and selection never show beside a new chapter.
    passageRequest.value?.cancel()
    passages.value = emptyList()
    selectedPassage.intValue = 0
    // An index outside chapters returns here with the list already cleared and no request made;
    // the loading and failed flags are then left as they were.
    val chapterCode = detail.chapters.getOrNull(index) ?: return
    failed.value = false
    passagesLoading.value = true
    // Loading ends on both outcomes. Success replaces the list and keeps selection at 0, so the
    // first passage is chosen; failure leaves the list empty and raises failed, whose retry calls
    // this again with the same index.
    passageRequest.value = api.chapterPassages(detail.scriptureCode, chapterCode) { result ->
        passagesLoading.value = false
        result.onSuccess { passages.value = it.list }.onFailure { failed.value = true }
    }
}

@Composable
private fun SutraDetailHeader(detail: ScriptureDetail) {
    // Blank values are dropped, so a scripture without a difficulty or category name shows no
    // empty tag.
    val tags = listOf(
        detail.difficultyName,
        detail.categoryNames,
        stringResource(R.string.sutra_minutes, detail.estimatedMinutes),
    ).filter { it.isNotBlank() }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        RemoteImage(
            imageManager = AppServices.imageManager,
            url = detail.coverImage,
            placeholder = R.drawable.sutra_hero_lotus,
            contentDescription = null,
            modifier = Modifier.size(width = 84.dp, height = 112.dp).clip(RoundedCornerShape(10.dp)),
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = detail.title,
                color = Ink,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // No key is given, so tags are keyed by position; each tag's content type is
                // SutraDetailNullKey applied to its string.
                items(count = tags.size, contentType = SutraDetailTagItemContentType(SutraDetailNullKey, tags)) { index ->
                    SutraDetailTagItemContent(tags)(this, index)
                }
            }
            // Shows the original source version above the current one and skips whichever is
            // blank.
            listOf(detail.sourceVersionOriginal, detail.sourceVersion).filter { it.isNotBlank() }.forEach { source ->
                Text(text = source, color = MutedInk, fontSize = 12.sp, fontFamily = ZenoraSerif)
            }
        }
    }
}

@Composable
internal fun SutraDetailTag(text: String) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White.copy(alpha = 0.5f),
        border = BorderStroke(0.5.dp, Color.Black.copy(alpha = 0.12f)),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
            color = MutedInk,
            fontSize = 12.sp,
            fontFamily = ZenoraSerif,
        )
    }
}

@Composable
internal fun SutraChapterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip is filled with Ink and has white text; an unselected one is transparent with
    // a faint border and Ink text.
    Surface(
        onClick = onClick,
        modifier = Modifier.height(36.dp),
        shape = RoundedCornerShape(18.dp),
        color = if (selected) Ink else Color.Transparent,
        border = BorderStroke(0.5.dp, if (selected) Ink else Color.Black.copy(alpha = 0.15f)),
    ) {
        Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
            Text(
                text = label,
                color = if (selected) Color.White else Ink,
                fontSize = 13.sp,
                fontFamily = ZenoraSerif,
            )
        }
    }
}
