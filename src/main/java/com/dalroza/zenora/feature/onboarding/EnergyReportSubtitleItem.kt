/*
 * Renders one centred serif line describing the traits of the profile's core element, in 12sp
 * primary text dimmed to 68% alpha.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun EnergyReportSubtitleItem(
    profile: EnergyProfile,
) {
    // onboardingElementTraits maps the core element to a string resource id, which stringResource
    // then resolves for the current configuration.
    Text(
        text = stringResource(profile.coreElement.onboardingElementTraits()),
        modifier = Modifier.padding(top = 4.dp),
        color = zenoraTextPrimary.copy(alpha = 0.68f),
        fontSize = 12.sp,
        fontFamily = zenoraSerif,
        textAlign = TextAlign.Center,
    )
}
