/*
 * Shows the player exit title string in semibold serif type. It has no receiver, so it can be
 * placed in any composable context, unlike the row-scoped action labels.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun MeditationPlayerExitTitle() {
    Text(
        text = stringResource(R.string.meditation_player_exit_title),
        fontWeight = FontWeight.SemiBold,
        fontFamily = zenoraSerif
    )
}
