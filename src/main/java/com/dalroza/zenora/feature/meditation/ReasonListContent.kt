/*
 * Builds the rows of a meditation reason list: one card per reason entry, then a free-text input
 * row and a skip row. Every row reports through the same onReasonSelected callback along with the
 * current mood.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope

internal class ReasonListContent(
    private val onReasonSelected: (MeditationMood?, String?) -> Unit,
    private val mood: MeditationMood?,
    private val otherReasonState: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val focusManager: FocusManager
) : (LazyListScope) -> Unit {

    /**
     * As a (LazyListScope) -> Unit, an instance can serve directly as the content block of a lazy
     * list.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(MeditationReason.entries) { reason ->
            ReasonCard(
                stringResource(reason.title),
                remember(onReasonSelected, mood, reason) {
                    // Keyed on callback, mood and reason, the action is rebuilt only when one of
                    // them changes.
                    ReasonSelectedAction(
                        onReasonSelected = onReasonSelected,
                        mood = mood,
                        reason = reason
                    )
                }
            )
        }

        lazyColumn.item {
            // Calling the built object with this draws the row inside the current item scope.
            ReasonInputItem(
                otherReason = otherReasonState,
                coroutineScope = coroutineScope,
                listState = listState,
                focusManager = focusManager,
                onReasonSelected = onReasonSelected,
                mood = mood
            )(this)
        }

        lazyColumn.item {
            SkipReasonItem(onReasonSelected, mood)(this)
        }
    }
}
