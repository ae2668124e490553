/*
 * Builds one selectable chip per chapter of a scripture detail inside a lazy list or row. Each
 * chip compares the shared selectedChapter state with its own index to show whether it is
 * selected. A click first writes that index into selectedChapter and then passes the shared
 * passage states, the detail and the index to loadChapter.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R
import com.dalroza.zenora.core.networking.APICancellable

/**
 * Holds Compose states rather than plain values, so writes made from a chip's click land in the
 * caller's state.
 */
internal class SutraDetailChapterRow(
    private val value: ScriptureDetail,
    private val selectedChapter: MutableIntState,
    private val api: ScriptureAPI,
    private val passageRequest: androidx.compose.runtime.MutableState<APICancellable?>,
    private val passagesLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val passages: androidx.compose.runtime.MutableState<List<ScripturePassageSummary>>,
    private val selectedPassage: MutableIntState,
    private val failed: androidx.compose.runtime.MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val items = value.chapters
        // Key is null, so chips are identified by position. The label uses index + 1, so the
        // chapter at index 0 shows as number 1. The contentType lambda always ends in null, so
        // every chip shares one content type.
        lazyRow.items(
            count = items.size,
            key = null,
            contentType = { index ->
                items[index]
                null
            },
            itemContent = { index ->
                SutraChapterChip(
                    label = stringResource(R.string.sutra_chapter_number, index + 1),
                    selected = selectedChapter.intValue == index,
                    onClick = {
                        selectedChapter.intValue = index
                        loadChapter(
                            api,
                            passageRequest,
                            passagesLoading,
                            passages,
                            selectedPassage,
                            failed,
                            value,
                            index
                        )
                    }
                )
            }
        )
    }
}
