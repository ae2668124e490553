/*
 * Shows the shared cancel string in the app's serif font. As a RowScope extension, it can only be
 * called from a row-scoped content block.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun RowScope.MeditationPlayerCancel() {
    Text(
        text = stringResource(R.string.common_cancel),
        fontFamily = zenoraSerif
    )
}
