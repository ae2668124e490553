/*
 * Shows the profile's birth time in secondary serif text, and recomposes when the shared profile
 * state changes. If either the profile or its birth time is null, it shows the unset label from
 * resources instead.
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
internal fun BirthTimeValue(user: MutableState<UserProfile?>) {
    Text(
        text = user.value?.birthTime?.displayText ?: stringResource(R.string.profile_edit_unset),
        color = zenoraTextSecondary,
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
    )
}
