/*
 * Lists the passages that the scripture API recalls for an emotion value, each shown as a card
 * that opens the passage. SutraRecallResultScreen keeps the list and the load flags in remembered
 * holders and drives them through loadRecall, both from a keyed effect and from retry.
 * SutraPassageCard is the internal card used for each entry.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * The passages recalled for one emotion. The emotion's title and detail head the list when it is
 * one of SutraEmotions; any other value is still sent, and shows what the server returns for it.
 */
@Composable
fun SutraRecallResultScreen(
    scriptureAPI: ScriptureAPI,
    emotion: String,
    onBack: () -> Unit,
    onOpenPassage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null until the first response arrives. Null shows neither cards nor the empty state, while
    // an empty list shows the empty state.
    val items = remember { mutableStateOf<List<ScriptureRecallItem>?>(null) }
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val request = remember { mutableStateOf<APICancellable?>(null) }

    // Reloads whenever the API or the emotion changes; RequestDisposable receives the request
    // holder.
    DisposableEffect(scriptureAPI, emotion) {
        loadRecall(scriptureAPI, emotion, request, items, loading, failed)
        RequestDisposable(request)
    }

    SutraPage(
        title = stringResource(R.string.sutra_recall_title),
        onBack = onBack,
        failed = failed.value,
        onRetry = { loadRecall(scriptureAPI, emotion, request, items, loading, failed) },
        loading = loading.value,
        modifier = modifier,
    ) {
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Matched on the exact value; with no match, the header item is left out.
            SutraEmotions.firstOrNull { it.value == emotion }?.let { known ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = stringResource(known.titleRes),
                            color = Ink,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = ZenoraSerif,
                        )
                        Text(text = stringResource(known.detailRes), color = MutedInk, fontSize = 13.sp, fontFamily = ZenoraSerif)
                    }
                }
            }
            // orEmpty draws no cards while the list is still null.
            items(items.value.orEmpty()) { item ->
                SutraPassageCard(item.translation, item.scriptureTitle, OpenRecallPassageAction(onOpenPassage, item))
            }
            // Only a loaded empty list counts here. For null, isEmpty() == true is false, so the
            // empty item waits for a response.
            if (items.value?.isEmpty() == true) sutraEmptyItem()
        }
    }
}

/**
 * Follows the same order as the reader's load: cancel the held request, clear the failure, set
 * loading, then store the new handle. Success stores the response's list, and failure sets failed
 * and keeps any earlier list.
 */
private fun loadRecall(
    api: ScriptureAPI,
    emotion: String,
    request: MutableState<APICancellable?>,
    items: MutableState<List<ScriptureRecallItem>?>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
) {
    request.value?.cancel()
    failed.value = false
    loading.value = true
    request.value = api.recall(emotion) { result ->
        loading.value = false
        result.onSuccess { items.value = it.list }.onFailure { failed.value = true }
    }
}

/** A passage's text over its source, as a card that opens it. */
@Composable
internal fun SutraPassageCard(text: String, source: String, onClick: () -> Unit, enabled: Boolean = true) {
    // When enabled is false, the surface ignores taps.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        color = Color.White.copy(alpha = 0.5f),
    ) {
        // The text column takes whatever width the row has left after the 20dp arrow and its
        // padding.
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(text = text, color = Ink, fontSize = 15.sp, lineHeight = 24.sp, fontFamily = ZenoraSerif)
                Text(text = source, color = MutedInk, fontSize = 12.sp, fontFamily = ZenoraSerif)
            }
            Image(painterResource(R.drawable.sutra_read_arrow), null, Modifier.padding(start = 12.dp).size(20.dp))
        }
    }
}
