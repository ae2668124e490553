/*
 * Renders the element visual's title resource as 18sp semibold serif text in the primary colour at
 * 80% alpha; it takes no modifier, so the enclosing layout controls its spacing.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun EnergyReportTitleItem(
    visual: ElementVisual,
) {
    Text(
        text = stringResource(visual.title),
        color = zenoraTextPrimary.copy(alpha = 0.80f),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = zenoraSerif,
    )
}
