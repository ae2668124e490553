/*
 * Edits a free-text report remark that lives in a caller-owned MutableState, and every edit is
 * written straight back to it. The field shows a placeholder while the remark is empty. Beneath
 * it, a character count is measured against the same 500-character cap that edits are truncated
 * to.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

@Composable
internal fun ReportRemarkContent(remark: MutableState<String>) {
    Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
        BasicTextField(
            value = remark.value,
            onValueChange = { remark.value = it.take(500) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 88.dp),
            textStyle = TextStyle(
                color = zenoraTextPrimary,
                fontSize = 14.sp,
                fontFamily = zenoraSerif,
                lineHeight = 20.sp,
            ),
            maxLines = 6,
            minLines = 4,
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.TopStart) {
                    // The placeholder sits under the inner field in the same Box and is drawn only
                    // while the remark is empty, so it disappears on the first typed character.
                    if (remark.value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.zen_master_report_remark_placeholder),
                            color = zenoraTextSecondary,
                            fontSize = 14.sp,
                            fontFamily = zenoraSerif,
                        )
                    }
                    innerTextField()
                }
            },
        )
        // The format arguments are the current length and then the cap; this 500 must match the
        // truncation above, or the counter could disagree with the text that is kept.
        Text(
            text = stringResource(R.string.zen_master_report_character_count, remark.value.length, 500),
            color = zenoraTextSecondary,
            fontSize = 11.sp,
            fontFamily = zenoraSerif,
            modifier = Modifier.align(Alignment.End),
        )
    }
}
