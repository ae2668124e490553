/*
 * Shows the e-mail card body as a single EditRow whose value slot is a one-line Text read from the
 * shared userState. Because it reads the MutableState, the row recomposes when the profile is
 * replaced, and while the profile is null the text is blank.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

/** Card content: a single read-only row showing the user's e-mail. */
@Composable
internal fun BoxScope.EmailRowContent(
    userState: MutableState<UserProfile?>,
) {
    // With softWrap off and maxLines 1, a long address is cut with an ellipsis at the row's edge
    // instead of wrapping onto more lines.
    EditRow(
        label = stringResource(com.dalroza.zenora.R.string.profile_edit_email),
        null,
        value = {
            Text(
                text = userState.value?.email ?: "",
                color = zenoraTextSecondary,
                fontSize = 14.sp,
                fontFamily = zenoraSerif,
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
    )
}
