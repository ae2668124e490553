/*
 * Defines the list item that places the energy practice label between two short hairline rules.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * The Row lays out its three children in order with 10dp gaps and centres them vertically, so each
 * 0.5dp-tall Box lines up with the middle of the text. A Box with no content is drawn only by its
 * width, height and background, so each one shows as a thin line. Both rules use the same size and
 * color, which keeps the label in the middle. As an example, the row is 28 + 10 + 10 + 28 = 76dp
 * wider than the label.
 */
internal val OnboardingScreensLambda3: @Composable LazyItemScope.() -> Unit = {
    Row(modifier = Modifier.padding(top = 22.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp), content = {
        Box(modifier = Modifier.width(28.dp).height(0.5.dp).background(zenoraTextPrimary.copy(alpha = 0.2f)))
        Text(text = stringResource(R.string.onboarding_energy_practice), color = zenoraTextPrimary.copy(alpha = 0.62f), fontSize = 14.sp, fontFamily = zenoraSerif)
        Box(modifier = Modifier.width(28.dp).height(0.5.dp).background(zenoraTextPrimary.copy(alpha = 0.2f)))
    })
}
