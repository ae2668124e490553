/*
 * Renders a collapsible "essentials" block for one scripture passage as a lazy list item. The
 * open/closed flag is a MutableState owned by the caller. This code only reads and flips it, and
 * because it reads `.value` during composition, a flip recomposes the title, the section's
 * expanded argument and the bullet list together. The key point is always shown, and the
 * reflection and practice bullets appear only while the flag is true.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * Holds the caller's shared expanded flag and the passage to show; invoke must run inside a lazy
 * list item's composition.
 */
class SutraEssentialsItem(
    private val essentialsExpanded: MutableState<Boolean>,
    private val value: ScripturePassageDetail,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {
            // The title names the action a tap will perform: the collapse label while open, the
            // expand label while closed.
            ExpandableReaderSection(
                title = stringResource(
                    id = if (essentialsExpanded.value) {
                        R.string.sutra_essentials_collapse
                    } else {
                        R.string.sutra_essentials_expand
                    },
                ),
                expanded = essentialsExpanded.value,
                onToggle = { essentialsExpanded.value = !essentialsExpanded.value },
            ) {
                // The key point falls back to shortSummary when shortExplanation is empty or
                // whitespace only; for example, "  " shows the summary instead.
                ReaderBullet(
                    title = stringResource(id = R.string.sutra_key_point),
                    body = value.shortExplanation.ifBlank { value.shortSummary },
                )
                // This check sits inside the content lambda, so the extra bullets are left out of
                // composition when collapsed, whatever ExpandableReaderSection itself does with
                // expanded.
                if (essentialsExpanded.value) {
                    ReaderBullet(
                        title = stringResource(id = R.string.sutra_reflection),
                        body = value.reflectionQuestion,
                    )
                    ReaderBullet(
                        title = stringResource(id = R.string.sutra_practice),
                        body = value.practicePrompt,
                    )
                }
            }
        }
    }
}

/**
 * One bullet row shows a decorative icon with a null content description, so accessibility
 * services skip it, beside a bold title stacked over muted body text.
 */
@Composable
private fun ReaderBullet(title: String, body: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The 4dp top padding lowers the 12dp icon toward the first line of the 14sp title.
        Image(
            painter = painterResource(R.drawable.sutra_reader_bullet),
            contentDescription = null,
            modifier = Modifier.padding(top = 4.dp).size(12.dp),
        )
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text = title, color = Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = ZenoraSerif)
            Text(text = body, color = MutedInk, fontSize = 14.sp, lineHeight = 22.sp, fontFamily = ZenoraSerif)
        }
    }
}
