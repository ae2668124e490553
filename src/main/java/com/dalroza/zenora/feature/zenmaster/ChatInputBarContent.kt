/*
 * Wraps a text field's inner content and puts a 14sp secondary-coloured serif placeholder Text
 * before it while the held text is empty.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

/** 空输入时显示占位文案。 */
internal class ChatInputBarContent(private val text: String) {
    @Composable
    operator fun invoke(inner: @Composable (() -> Unit)) {
        if (text.isEmpty()) {
            Text(
                text = stringResource(R.string.zen_master_input_placeholder),
                color = zenoraTextSecondary,
                fontSize = 14.sp,
                fontFamily = zenoraSerif
            )
        }
        // This runs in every case, so the inner content is never dropped and the placeholder is
        // only added in front of it.
        inner()
    }
}
