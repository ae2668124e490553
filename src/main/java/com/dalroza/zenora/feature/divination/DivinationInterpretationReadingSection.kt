/*
 * Renders the interpretation's reading text under a heading, falling back to a localized
 * placeholder whenever no usable reading is available. Both states are read during composition, so
 * a new reading or a change in loading status redraws this section.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun ColumnScope.DivinationInterpretationReadingSection(
    readingState: State<String?>,
    loadingState: MutableState<Boolean>,
) {
    Text(
        text = stringResource(R.string.divination_interpretation_reading_section),
        color = zenoraTextPrimary.copy(alpha = 0.6f),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = zenoraSerif,
    )
    // A missing or blank reading shows a loading or empty placeholder instead.
    val reading = readingState.value?.takeIf { text -> text.isNotBlank() }
        ?: stringResource(
            if (loadingState.value) {
                // Chosen while loading is true, e.g. a null or whitespace-only reading mid-request
                // shows the loading string.
                R.string.common_loading
            } else {
                // Once loading is false, a still-missing or blank reading shows the
                // empty-interpretation string.
                R.string.divination_interpretation_empty
            }
        )
    Text(
        text = reading,
        modifier = Modifier.padding(top = 12.dp),
        color = zenoraTextPrimary.copy(alpha = 0.76f),
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
        lineHeight = 23.sp,
    )
}
