/*
 * Fills a lazy list with one clickable row per passage summary, and is passed as the content
 * lambda of a lazy column. Each row shows a one-based passage label and a one-line translation.
 * The row whose code matches the current passage gets a pale highlight and a bolder, darker label.
 * Tapping a row passes its code to the open callback.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

internal class PassageListContent(
    private val passages: MutableState<List<ScripturePassageSummary>?>,
    private val currentPassageCode: String?,
    private val onOpenPassage: (String) -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once and shared by every item row; a list still loading (null) emits
        // no rows.
        val passageList = passages.value.orEmpty()
        lazyColumn.items(
            count = passageList.size,
        ) { ind ->
            val passage = passageList[ind]
            // A null current code highlights no row, and if several summaries share the current
            // code, each of them is highlighted.
            val isCurrent = passage.passageCode == currentPassageCode
            // Clip comes before background and clickable, so both the highlight and the press
            // feedback keep the 12dp rounded corners.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (isCurrent) {
                            Color.White.copy(alpha = 0.48f)
                        } else {
                            Color.Transparent
                        },
                    )
                    .clickable { onOpenPassage(passage.passageCode) }
                    .padding(horizontal = 12.dp, vertical = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label numbers rows by list position rather than by passage code: index 0
                // shows as passage 1, so reordering the list renumbers the rows. Its fixed 92dp
                // width keeps the translations aligned.
                Text(
                    text = stringResource(R.string.sutra_passage_prefix, ind + 1),
                    modifier = Modifier.width(92.dp),
                    color = if (isCurrent) Ink else MutedInk,
                    fontFamily = zenoraSerif,
                    fontSize = 13.sp,
                    fontWeight = if (isCurrent) {
                        FontWeight.SemiBold
                    } else {
                        FontWeight.Normal
                    },
                    maxLines = 1,
                )
                // Weight gives the translation all width left after the label and padding, and
                // longer text is cut to one line with an ellipsis.
                Text(
                    text = passage.translation,
                    modifier = Modifier.weight(1f),
                    color = MutedInk,
                    fontFamily = zenoraSerif,
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
