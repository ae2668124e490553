/*
 * Shows the draft's birth location place in one line of secondary serif text, or the localized
 * unset string when no place is available.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

internal class BirthPlaceText(private val draft: ProfilePersonalInfoDraft) {

    @Composable operator fun invoke() {
        // A null birthLocation falls back to the unset resource.
        Text(
            text = draft.birthLocation?.place ?: stringResource(R.string.profile_edit_unset),
            color = zenoraTextSecondary,
            fontSize = 14.sp,
            fontFamily = zenoraSerif,
            maxLines = 1,
        )
    }
}
