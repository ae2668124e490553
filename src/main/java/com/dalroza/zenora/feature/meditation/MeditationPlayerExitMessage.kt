/*
 * Shows the player exit message string in the serif font. Color, size and weight come from the
 * surrounding text style defaults.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun MeditationPlayerExitMessage() {
    Text(
        text = stringResource(R.string.meditation_player_exit_message),
        fontFamily = zenoraSerif
    )
}
