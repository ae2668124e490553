/*
 * Lays out the avatar and nickname rows of the profile edit screen in a column, with a faint
 * divider between them. Each row pairs a label, a value composable that reads the shared profile
 * state, and a click action that holds the caller's mutable state holders. A tap therefore changes
 * state that the caller observes.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.user.UserProfile

@Composable
internal fun BoxScope.ProfileEditAvatarContent(
    showsAvatarSource: MutableState<Boolean>,
    user: MutableState<UserProfile?>,
    nicknameDraft: MutableState<String>,
    editsNickname: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        EditRow(
            label = stringResource(R.string.profile_edit_avatar),
            action = remember {
                AvatarSourceClick(
                    showsAvatarSource = showsAvatarSource
                )
            },
            value = { ProfileAvatarValue(user = user) },
        )
        // Black at 5% alpha draws a faint line, inset 18dp on each side.
        HorizontalDivider(
            color = Color.Black.copy(alpha = 0.05f),
            modifier = Modifier.padding(horizontal = 18.dp)
        )
        EditRow(
            label = stringResource(R.string.profile_edit_nickname),
            action = remember {
                NicknameClick(
                    user = user,
                    nicknameDraft = nicknameDraft,
                    editsNickname = editsNickname
                )
            },
            value = { ProfileNicknameValue(user = user) },
        )
    }
}
