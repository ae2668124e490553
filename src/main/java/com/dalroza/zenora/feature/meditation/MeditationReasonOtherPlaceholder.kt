/*
 * Shows the placeholder text for the free-form "other" reason at 18sp semibold. No font family is
 * given, so the inherited default font applies.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

@Composable
fun MeditationReasonOtherPlaceholder() {
    Text(
        text = stringResource(R.string.meditation_reason_other_placeholder),
        color = zenoraTextSecondary.copy(alpha = 0.62f),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold
    )
}
