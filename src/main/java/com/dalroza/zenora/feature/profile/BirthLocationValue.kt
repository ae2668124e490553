/*
 * Renders the shared user's birth place as a single line of secondary serif text.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

@Composable
internal fun BirthLocationValue(user: MutableState<UserProfile?>) {
    // Any null along user, birthLocation or place shows the unset label; an empty place string
    // shows as blank.
    Text(
        text = user.value?.birthLocation?.place ?: stringResource(R.string.profile_edit_unset),
        color = zenoraTextSecondary,
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
        maxLines = 1,
    )
}
