/*
 * Shows the localized zen master typing label as secondary-colored serif text at 14sp.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item's content.
 */
@Composable
internal fun LazyItemScope.ZenMasterTypingText() {
    Text(
        text = stringResource(R.string.zen_master_typing),
        color = zenoraTextSecondary,
        fontFamily = zenoraSerif,
        fontSize = 14.sp,
    )
}
