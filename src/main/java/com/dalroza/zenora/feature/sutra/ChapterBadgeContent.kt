/*
 * Renders a small muted serif label for the chapter of the held passage detail; calling the
 * instance from composition emits one Text.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

internal class ChapterBadgeContent(
    private val value: ScripturePassageDetail,
) {

    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(
                R.string.sutra_reader_chapter_badge,
                value.chapterNumber,
            ),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
            color = MutedInk,
            fontFamily = zenoraSerif,
            fontSize = 11.sp,
        )
    }
}
