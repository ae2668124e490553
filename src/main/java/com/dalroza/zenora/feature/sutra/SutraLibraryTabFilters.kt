package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R

/**
 * Shows category and difficulty filter rows in one lazy item, 17 dp apart, each with its own
 * selection and callback.
 */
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
