/*
 * Renders one row of the deep report list by picking a card from the section's kind. The input and
 * reading go only to the overview card.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ItemContentLambda(
    private val items: List<DeepReportSection>,
    private val input: DivinationInterpretationInput,
    private val reading: DivinationDeepReading
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // This throws if index is past the end, so items must match the list's item count.
        val section = items[index]
        if (section.kind == DeepReportSectionKind.Overview) {
            DeepOverviewSectionCard(input, reading, section)
        } else {
            DeepSectionCard(section)
        }
    }
}
