/*
 * Draws the library tab's filter section as one lazy-list item: a category row above a difficulty
 * row of selectable chips. Options come from the optional enums, so a missing enum set, or a
 * missing list inside it, leaves a row holding only the "All" chip. Selection state is held by the
 * caller; each row only marks the chip matching its selected value and reports taps through its
 * callback, with an empty string meaning no filter.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif

internal class SutraLibraryTabFilters(
    private val enums: ScriptureEnums?,
    private val selectedCategory: String?,
    private val onCategory: (String) -> Unit,
    private val selectedDifficulty: String?,
    private val onDifficulty: (String) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(17.dp)) {
            FilterRow(
                stringResource(R.string.sutra_filter_category),
                enums?.category.orEmpty(),
                selectedCategory,
                onCategory,
            )
            FilterRow(
                stringResource(R.string.sutra_filter_difficulty),
                enums?.difficulty.orEmpty(),
                selectedDifficulty,
                onDifficulty,
            )
        }
    }
}

/**
 * One titled row of filter chips: "All" first, selected while nothing is, and reported as an empty
 * value; then one chip per option, reported by its value.
 */
@Composable
private fun FilterRow(
    title: String,
    items: List<ScriptureEnumItem>,
    selected: String?,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = title, color = MutedInk, fontSize = 12.sp, fontFamily = ZenoraSerif)
        // Horizontal scrolling lets a long option list run past the screen width instead of
        // wrapping.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Tapping "All" sends an empty string, not null, so the caller has to store null for
            // this chip to show as selected again.
            SutraChapterChip(stringResource(R.string.sutra_filter_all), selected == null) { onSelect("") }
            // An option is marked by exact equality with the selected value, so two options
            // sharing a value both show as selected.
            items.forEach { item ->
                SutraChapterChip(item.label, selected == item.value) { onSelect(item.value) }
            }
        }
    }
}
