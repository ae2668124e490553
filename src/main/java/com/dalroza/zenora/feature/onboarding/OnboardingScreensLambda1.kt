/*
 * Defines the list item that draws the energy report title in semibold serif text.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * The primary text color at 0.8 alpha keeps this 24sp heading a little softer than the
 * full-opacity membership title.
 */
internal val OnboardingScreensLambda1: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.onboarding_energy_report_title), color = zenoraTextPrimary.copy(alpha = 0.8f), fontSize = 24.sp, fontFamily = zenoraSerif, fontWeight = FontWeight.SemiBold)
}
