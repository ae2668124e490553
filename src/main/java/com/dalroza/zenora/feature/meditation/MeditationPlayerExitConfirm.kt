/*
 * Shows the player's exit-confirmation string in the serif font, with the default size and weight.
 * The RowScope receiver limits calls to row-scoped content blocks.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun RowScope.MeditationPlayerExitConfirm() {
    Text(
        text = stringResource(R.string.meditation_player_exit_confirm),
        fontFamily = zenoraSerif
    )
}
