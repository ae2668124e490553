/*
 * Defines the list item that shows the energy report subtitle as small centered text, 6dp below
 * the item before it.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * A lineHeight of 18sp on a 12sp font gives 1.5x spacing between wrapped lines, and the 0.68 alpha
 * dims the subtitle below the title's 0.8.
 */
internal val OnboardingScreensLambda2: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.onboarding_energy_report_subtitle), modifier = Modifier.padding(top = 6.dp), color = zenoraTextPrimary.copy(alpha = 0.68f), fontSize = 12.sp, fontFamily = zenoraSerif, textAlign = TextAlign.Center, lineHeight = 18.sp)
}
