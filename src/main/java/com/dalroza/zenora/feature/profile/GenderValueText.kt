/*
 * Renders the draft's gender as secondary-colored serif text at 14sp; the wording comes entirely
 * from genderText, with no fallback added here.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

@Composable
internal fun GenderValueText(draft: ProfilePersonalInfoDraft) {
    Text(
        text = draft.gender.genderText(),
        color = zenoraTextSecondary,
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
    )
}
