/*
 * Shows the profile nickname in secondary serif text, and recomposes when the shared profile state
 * changes.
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
internal fun ProfileNicknameValue(
    user: MutableState<UserProfile?>,
) {
    Text(
        user.value?.nickname.orEmpty().ifBlank { stringResource(R.string.common_unknown) },
        color = zenoraTextSecondary,
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
    )
}
