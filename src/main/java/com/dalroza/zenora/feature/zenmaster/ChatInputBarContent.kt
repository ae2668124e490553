package com.dalroza.zenora.feature.zenmaster

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary

/** 空输入时显示占位文案。 */
internal class ChatInputBarContent(private val text: String) {
    @Composable
    operator fun invoke(inner: @Composable (() -> Unit)) {
        // Only a truly empty string shows the placeholder; whitespace-only input hides it.
        if (text.isEmpty()) {
            Text(
                text = stringResource(R.string.zen_master_input_placeholder),
                color = ZenoraTextSecondary,
                fontSize = 14.sp,
                fontFamily = ZenoraSerif
            )
        }
        // inner() runs in every case; skipping it would hide the editable field.
        inner()
    }
}
