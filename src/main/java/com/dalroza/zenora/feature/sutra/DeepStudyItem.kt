/*
 * Shows a passage's deep explanation in a collapsible section; the caller owns the expanded flag,
 * and toggling flips it so the section recomposes with full or first-line text.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R

internal class DeepStudyItem(
    private val expandedState: MutableState<Boolean>,
    private val detail: ScripturePassageDetail,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembering the toggle keyed on expandedState keeps one lambda across recompositions,
        // replaced only when a different state object arrives.
        ExpandableReaderSection(
            title = stringResource(R.string.sutra_deep_study),
            expanded = expandedState.value,
            onToggle = remember(expandedState) { { expandedState.value = !expandedState.value } },
            content = {
                // Collapsed shows only the first line of the explanation.
                val visibleDeep = if (expandedState.value) detail.deepExplanation else detail.deepExplanation.lineSequence().firstOrNull().orEmpty()
                ReaderText(visibleDeep)
            },
        )
    }
}
