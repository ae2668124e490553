/*
 * Renders the skip action as plain serif text dimmed to 55% alpha instead of a button; tapping it
 * calls onSkip.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun SkipButtonItem(
    onSkip: () -> Unit,
) {
    Text(
        text = stringResource(R.string.onboarding_skip),
        modifier = Modifier
            .clickable(onClick = onSkip)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        color = zenoraTextPrimary.copy(alpha = 0.55f),
        fontFamily = zenoraSerif,
    )
}
