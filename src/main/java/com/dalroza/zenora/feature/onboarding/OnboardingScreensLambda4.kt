/*
 * Defines the list item that shows the membership title, the largest text among these items.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * The 28dp side padding narrows the width the title can wrap in. A 34sp lineHeight on a 30sp font
 * keeps wrapped lines close together, and the full-opacity color sets it apart from the dimmed
 * items.
 */
internal val OnboardingScreensLambda4: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.onboarding_membership_title), modifier = Modifier.padding(start = 28.dp, end = 28.dp, top = 30.dp), color = zenoraTextPrimary, fontSize = 30.sp, fontFamily = zenoraSerif, textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold, lineHeight = 34.sp)
}
