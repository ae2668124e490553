/*
 * Shows the profile's gender in secondary serif text, and recomposes when the shared profile state
 * changes.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

@Composable
internal fun GenderValue(user: MutableState<UserProfile?>) {
    Text(
        text = user.value?.gender.genderText(),
        color = zenoraTextSecondary,
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
    )
}
