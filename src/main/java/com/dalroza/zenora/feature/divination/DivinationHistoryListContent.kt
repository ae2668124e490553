/*
 * Builds the rows of the divination history lazy list from shared Compose state: an empty-state
 * row, one row per loaded item, and a footer while more items load. The class is itself a function
 * over LazyListScope, so an instance can serve directly as list content. It only reads the states,
 * but hands every state holder, the API and onOpen to each item row, which therefore works on the
 * same shared values.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

private class DivinationHistoryListContent(
    private val loadingState: MutableState<Boolean>,
    private val itemsState: MutableState<List<DivinationHistoryItem>>,
    private val failedState: MutableState<Boolean>,
    private val pageState: MutableState<Int>,
    private val totalPagesState: MutableState<Int>,
    private val api: DivinationAPI,
    private val refreshingState: MutableState<Boolean>,
    private val failedDetailState: MutableState<DivinationHistoryItem?>,
    private val requestState: MutableState<APICancellable?>,
    private val loadingDetailState: MutableState<Boolean>,
    private val untitled: String,
    private val onOpen: (DivinationInterpretationInput) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The empty row needs all three conditions, so a first load still in progress or a failed
        // load never shows it.
        if (!loadingState.value && itemsState.value.isEmpty() && !failedState.value) {
            lazyColumn.item { DivinationHistoryEmptyItem() }
        }
        // The list is read once so the keys and the items passed to each row come from the same
        // snapshot.
        val items = itemsState.value
        // Keys are positions, so the row at index 3 keeps key 3 whatever item it shows.
        lazyColumn.itemsIndexed(
            items = items,
            key = { index, _ -> index },
        ) { index, item ->
            DivinationHistoryItemContent(
                index = index,
                item = item,
                items = items,
                itemsState = itemsState,
                pageState = pageState,
                totalPagesState = totalPagesState,
                api = api,
                loadingState = loadingState,
                refreshingState = refreshingState,
                failedState = failedState,
                failedDetailState = failedDetailState,
                requestState = requestState,
                loadingDetailState = loadingDetailState,
                untitled = untitled,
                onOpen = onOpen,
            )
        }
        // Footer indicator while the next page loads
        if (loadingState.value && !refreshingState.value && !itemsState.value.isEmpty()) {
            // Skipped while refreshing or when no items exist yet, so this footer only ever
            // follows existing rows.
            lazyColumn.item { DivinationHistoryLoadingMoreItem() }
        }
    }
}
