/*
 * Shows one scripture passage, loaded by its code, with a bottom row for stepping between passages
 * and an optional chapter navigator. SutraReaderScreen keeps the load state in remembered holders
 * and passes them to loadPassage, which both the keyed effect and the retry button call. The
 * passage content appears only after a load has succeeded. Two overlays sit above the page:
 * SourceDialog switches between the original text and the translation, and PassageNavigator keeps
 * its own requests and state for the scripture detail and a chapter's passages.
 * ExpandableReaderSection and ReaderText are internal building blocks for titled, collapsible
 * sections.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * One passage: its text in the original or in translation, the modern explanation and ancient
 * parse tabs, the essentials and deep study, and previous and next. With a scripture code the
 * progress opens a navigator over the scripture's chapters and passages. Every passage it opens
 * goes to [onOpenRelated].
 */
@Composable
fun SutraReaderScreen(
    scriptureAPI: ScriptureAPI,
    passageCode: String,
    scriptureCode: String?,
    onBack: () -> Unit,
    onOpenRelated: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Stays null until the first load succeeds. A later load for another code keeps the old
    // passage here until the new one arrives, and a failed load keeps it as well.
    val detail = remember { mutableStateOf<ScripturePassageDetail?>(null) }
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // Handle of the request in flight, so that loadPassage can cancel it before it starts another.
    val request = remember { mutableStateOf<APICancellable?>(null) }
    val selectedTab = remember { SelectedTabInitializer() }
    val essentialsExpanded = remember { EssentialsExpandedInitializer() }
    val studyExpanded = remember { StudyExpandedInitializer() }
    val showSource = remember { ShowSourceInit() }
    // Unlike the other holders, this one uses rememberSaveable, so the choice of original or
    // translation survives activity recreation; true starts on the original.
    val showsOriginal = rememberSaveable { mutableStateOf(true) }
    val showsNavigator = remember { ShowsNavigatorInitializer() }

    // Runs again whenever the API or the passage code changes, which starts a fresh load. The
    // request holder goes to RequestDisposable for when the effect leaves or restarts.
    DisposableEffect(scriptureAPI, passageCode) {
        loadPassage(scriptureAPI, passageCode, request, detail, loading, failed)
        RequestDisposable(request)
    }

    SutraPage(
        title = stringResource(R.string.sutra_reader_title),
        onBack = onBack,
        failed = failed.value,
        onRetry = { loadPassage(scriptureAPI, passageCode, request, detail, loading, failed) },
        loading = loading.value,
        modifier = modifier,
        overlay = {
            val value = detail.value
            if (showsNavigator.value && scriptureCode != null && value != null) {
                // Drawn only when a scripture code exists and a passage has loaded, because the
                // navigator opens on that passage's chapter.
                PassageNavigator(scriptureAPI, scriptureCode, value, onOpenRelated) { showsNavigator.value = false }
            }
            if (showSource.value) {
                // The dialog receives the current choice and reports the new one back; closing it
                // clears showSource.
                SourceDialog(showsOriginal.value, { showsOriginal.value = it }) { showSource.value = false }
            }
        },
    ) {
        // Nothing below is drawn until detail holds a passage. Loading and failure reach SutraPage
        // only as the flags passed above.
        detail.value?.let { value ->
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Tapping the source chip on the card opens SourceDialog.
                item { PassageCard(value, showsOriginal.value) { showSource.value = true } }
                // The tab row writes selectedTab, which chooses the item below.
                item { SutraTabRowItem(selectedTab)(this) }
                item {
                    // Index 0 shows the modern explanation, and any other index shows the ancient
                    // parse.
                    if (selectedTab.intValue == 0) {
                        SutraModernExplanationItem(value)(this)
                    } else {
                        AncientParseItem(value)(this)
                    }
                }
                item {
                    Text(
                        text = stringResource(R.string.sutra_essentials),
                        color = Ink,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = ZenoraSerif,
                    )
                }
                // Essentials and deep study each keep their own expanded state, so toggling one
                // leaves the other unchanged.
                item { SutraEssentialsItem(essentialsExpanded, value)(this) }
                item { DeepStudyItem(studyExpanded, value)(this) }
            }
            // This row sits outside the list. The list's weight(1f) leaves the row its own height,
            // so it stays in view while the passage scrolls.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Enabled only when the passage has a previous code.
                ReaderNavigationButton(ReaderNavigationDirection.Previous, value.prevCode != null, PrevPassageAction(value, onOpenRelated))
                // The passage's index and total fill the progress string, for example 3 and 12.
                // Tapping it opens the navigator only when a scripture code was given.
                Text(
                    text = stringResource(R.string.sutra_reader_progress, value.passageIndex, value.passageTotal),
                    modifier = Modifier
                        .weight(1f)
                        .clickable(enabled = scriptureCode != null, onClick = ShowNavigatorAction(showsNavigator))
                        .padding(vertical = 12.dp),
                    color = MutedInk,
                    fontSize = 13.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
                ReaderNavigationButton(ReaderNavigationDirection.Next, value.nextCode != null, NextPassageAction(value, onOpenRelated))
            }
        }
    }
}

/**
 * Serves both the first load and retry. It cancels the request still held, clears the failure,
 * shows loading and stores the new handle. The callback always ends loading. On success it
 * replaces detail; on failure it sets failed and leaves any earlier passage in place.
 */
private fun loadPassage(
    api: ScriptureAPI,
    passageCode: String,
    request: MutableState<APICancellable?>,
    detail: MutableState<ScripturePassageDetail?>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
) {
    request.value?.cancel()
    failed.value = false
    loading.value = true
    request.value = api.passageDetail(passageCode) { result ->
        loading.value = false
        result.onSuccess { detail.value = it }.onFailure { failed.value = true }
    }
}

@Composable
private fun PassageCard(detail: ScripturePassageDetail, showsOriginal: Boolean, onChooseSource: () -> Unit) {
    // A card with the badge and the source chip in one row and the passage text below.
    // showsOriginal picks both the chip label and the text.
    Surface(shape = RoundedCornerShape(20.dp), color = Color.White.copy(alpha = 0.55f)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = RoundedCornerShape(10.dp), color = Color.White.copy(alpha = 0.7f)) {
                    ChapterBadgeContent(detail)()
                }
                // This empty weighted box pushes the source chip to the end of the row.
                Box(Modifier.weight(1f))
                // The chip only opens the chooser; the choice itself is made in SourceDialog.
                Surface(onClick = onChooseSource, shape = RoundedCornerShape(14.dp), color = Ink) {
                    Text(
                        text = stringResource(if (showsOriginal) R.string.sutra_source_original else R.string.sutra_source_translation),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = ZenoraSerif,
                    )
                }
            }
            Text(
                text = if (showsOriginal) detail.originalText else detail.translation,
                color = Ink,
                fontSize = 19.sp,
                lineHeight = 32.sp,
                fontFamily = ZenoraSerif,
            )
        }
    }
}

/** Chooses whether the passage shows in the original or in translation. */
@Composable
private fun SourceDialog(showsOriginal: Boolean, onChoose: (Boolean) -> Unit, onDismiss: () -> Unit) {
    // A local copy of the choice, seeded from the current one each time the dialog enters
    // composition. Only the confirm button passes it on, so dismissing the dialog discards it.
    val original = remember { mutableStateOf(showsOriginal) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onChoose(original.value)
                onDismiss()
            }) { Text(stringResource(R.string.sutra_source_confirm)) }
        },
        title = { Text(stringResource(R.string.sutra_source_title), fontFamily = ZenoraSerif) },
        text = {
            Column {
                // Two options, original (true) and translation (false). Tapping either the row or
                // its radio button selects it.
                listOf(true to R.string.sutra_source_original, false to R.string.sutra_source_translation).forEach { (value, label) ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { original.value = value },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = original.value == value, onClick = { original.value = value })
                        Text(stringResource(label), color = Ink, fontFamily = ZenoraSerif)
                    }
                }
            }
        },
        containerColor = ZenoraBackground,
    )
}

@Composable
private fun ReaderNavigationButton(direction: ReaderNavigationDirection, enabled: Boolean, onClick: () -> Unit) {
    // When the button is disabled, the label color dims to half-alpha muted ink on top of the
    // button's own disabled state.
    TextButton(onClick = onClick, enabled = enabled) {
        Text(
            text = stringResource(
                when (direction) {
                    // The when covers both directions, so any new direction needs a label here.
                    ReaderNavigationDirection.Previous -> R.string.sutra_previous
                    ReaderNavigationDirection.Next -> R.string.sutra_next
                },
            ),
            color = if (enabled) Ink else MutedInk.copy(alpha = 0.5f),
            fontSize = 14.sp,
            fontFamily = ZenoraSerif,
        )
    }
}

/**
 * The scripture's chapters and the passages of the chosen one, over a scrim that closes it. It
 * opens on the chapter of the passage being read.
 */
@Composable
private fun PassageNavigator(
    api: ScriptureAPI,
    scriptureCode: String,
    passage: ScripturePassageDetail,
    onOpenPassage: (String) -> Unit,
    onClose: () -> Unit,
) {
    // Two request holders, one for the scripture detail and one for a chapter's passages. Both are
    // handed to the dispose effect below.
    val detailRequest = remember { mutableStateOf<APICancellable?>(null) }
    val passageRequest = remember { mutableStateOf<APICancellable?>(null) }
    val failed = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val scripture = remember { mutableStateOf<ScriptureDetail?>(null) }
    val selectedChapter = remember { SelectedChapterInit() }
    val passages = remember { mutableStateOf<List<ScripturePassageSummary>?>(null) }
    // A single action does both the first load and retry. It receives passage.chapterNumber minus
    // one, so a passage in chapter 3 passes 2.
    val retry = NavigatorRetryAction(
        api, scriptureCode, detailRequest, failed, loading, passage.chapterNumber - 1,
        scripture, selectedChapter, passageRequest, passages,
    )
    // Loads when the navigator first shows, and again if the scripture code changes.
    LaunchedEffect(scriptureCode) { retry() }
    DisposableEffect(Unit) { SutraDetailDisposeEffect(detailRequest, passageRequest) }

    // A full-screen scrim at 40% black; a tap anywhere on it closes the navigator.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(onClick = onClose),
    ) {
        // The empty clickable without indication catches taps on the sheet, so they never reach
        // the scrim and close it. The sheet's height is capped at 440dp.
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = 440.dp)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            color = ZenoraBackground,
        ) {
            Column(
                Modifier.padding(20.dp).navigationBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The title and the chapter row appear only once the scripture detail has loaded.
                // A chapter choice goes through ChapterRowContent together with the passage
                // request state.
                scripture.value?.let { value ->
                    Text(text = value.title, color = Ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = ZenoraSerif)
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        content = ChapterRowContent(value, selectedChapter, api, passageRequest, passages, failed, loading),
                    )
                }
                // With fill = false the list shrinks to its content but stops at the remaining
                // height. The current passage code goes to the list content along with the
                // passages.
                LazyColumn(Modifier.weight(1f, fill = false), content = PassageListContent(passages, passage.passageCode, onOpenPassage))
                if (loading.value) {
                    Text(stringResource(R.string.common_loading), color = MutedInk, fontSize = 13.sp, fontFamily = ZenoraSerif)
                }
                // Retry runs the same action as the first load.
                if (failed.value) {
                    TextButton(onClick = retry) {
                        Text(stringResource(R.string.common_retry), color = Ink, fontFamily = ZenoraSerif)
                    }
                }
            }
        }
    }
}

@Composable
internal fun ReaderText(text: String) {
    Text(text = text, color = Ink, fontSize = 15.sp, lineHeight = 26.sp, fontFamily = ZenoraSerif)
}

/**
 * A titled section whose header toggles it; the arrow points down while collapsed. The content
 * always shows and decides itself what a collapsed section holds.
 */
@Composable
internal fun ExpandableReaderSection(
    title: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The whole header row toggles the section, not only the arrow.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = Ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            // The arrow stays unrotated while expanded and turns 180 degrees while collapsed.
            Image(
                painter = painterResource(R.drawable.sutra_reader_collapse_arrow),
                contentDescription = null,
                modifier = Modifier.size(16.dp).rotate(if (expanded) 0f else 180f),
            )
        }
        content()
    }
}
