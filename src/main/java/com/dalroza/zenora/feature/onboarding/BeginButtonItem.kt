/*
 * Renders the onboarding begin button as an always-enabled OnboardingButton, labelled from a
 * string resource and set 18dp below the item above; tapping it calls onBegin.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.R

@Composable
internal fun BeginButtonItem(
    onBegin: () -> Unit,
) {
    OnboardingButton(
        text = stringResource(R.string.onboarding_begin),
        enabled = true,
        onClick = onBegin,
        modifier = Modifier.padding(top = 18.dp),
    )
}
