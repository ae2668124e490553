/*
 * Defines the list item that shows the membership subtitle as centered serif body text.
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
 * The 32dp side padding is 4dp wider on each side than the title's 28dp, so the subtitle wraps in
 * a slightly narrower column. Its 0.58 alpha is the lowest of the text items.
 */
internal val OnboardingScreensLambda5: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.onboarding_membership_subtitle), modifier = Modifier.padding(start = 32.dp, end = 32.dp, top = 14.dp), color = zenoraTextPrimary.copy(alpha = 0.58f), fontSize = 14.sp, fontFamily = zenoraSerif, textAlign = TextAlign.Center)
}
