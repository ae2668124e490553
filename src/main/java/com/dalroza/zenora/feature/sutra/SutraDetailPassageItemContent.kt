/*
 * Draws one row of the passage list: a pill-shaped surface whose click writes the row's index into
 * the shared selection state, and whose opacity, text colour and weight depend on whether that
 * index equals the state's value. The list must be the same one whose size the lazy list counted,
 * because the row reads items[index] directly and an index past its end throws.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

/**
 * Renders one passage row. Selection is tracked by list index, not by passage identity.
 */
internal class SutraDetailPassageItemContent(
    private val items: List<ScripturePassageSummary>,
    private val selectedPassage: MutableIntState,
) {
    @Composable
    operator fun invoke(listItem: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading intValue during composition subscribes the row to the state, so a new selection
        // recomposes the visible rows and moves the highlight.
        val selected = index == selectedPassage.intValue
        // Keyed on the state and index so the click lambda stays the same across recompositions of
        // the row.
        val onSelect = remember(selectedPassage, index) { { selectedPassage.intValue = index } }
        Surface(
            onClick = onSelect,
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp),
            shape = RoundedCornerShape(18.dp),
            color = Color.White.copy(alpha = if (selected) 0.48f else 0.25f),
        ) {
            Box(
                contentAlignment = Alignment.CenterStart,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 14.dp),
            ) {
                Text(
                    text = stringResource(R.string.sutra_passage_number, index + 1, item.translation),
                    fontSize = 13.sp,
                    color = if (selected) Ink else MutedInk,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    fontFamily = zenoraSerif,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
