package com.dalroza.zenora.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary

@Composable
internal fun GenderValueText(draft: ProfilePersonalInfoDraft) {
    // The label wording, including any unset case, comes from genderText. The styling matches the
    // birthday and birth-time rows.
    Text(
        text = draft.gender.genderText(),
        color = ZenoraTextSecondary,
        fontSize = 14.sp,
        fontFamily = ZenoraSerif,
    )
}
