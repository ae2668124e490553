/*
 * Renders the draft's birthday as secondary-colored serif text at 14sp, for use as the value of a
 * profile row.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

@Composable
internal fun BirthdayValueText(draft: ProfilePersonalInfoDraft) {
    // A null birthday shows the same unset label as the birth-time row, so the row is never left
    // blank.
    Text(
        text = draft.birthday?.displayText ?: stringResource(R.string.profile_edit_unset),
        color = zenoraTextSecondary,
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
    )
}
