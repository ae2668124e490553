/*
 * Lays out the one lazy-list item of the profile edit screen: a top bar, then three stacked cards
 * for avatar and nickname, personal info, and email. The class only holds mutable states that the
 * caller owns and hands them down to the card contents. As a result, nickname edits and toggles
 * made inside the avatar card land in the same state objects the caller reads.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.user.UserProfile

internal class ProfileEditItemContent(
    private val onBack: () -> Unit,
    private val showsAvatarSource: MutableState<Boolean>,
    private val user: MutableState<UserProfile?>,
    private val nicknameDraft: MutableState<String>,
    private val editsNickname: MutableState<Boolean>,
    private val onPersonalInfo: () -> Unit
) {
    @Composable
operator fun invoke(scope: LazyItemScope) {
        ZenoraTopBar(title = stringResource(R.string.profile_edit_title), onBack = onBack, backContentDescription = stringResource(R.string.profile_settings_back))
        // The first card has a top padding of 20dp and the next two have 24dp. The gap below the
        // top bar therefore differs from the gaps between cards.
        ZenoraCard(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 20.dp, end = 20.dp)) {
            ProfileEditAvatarContent(showsAvatarSource, user, nicknameDraft, editsNickname)
        }
        ZenoraCard(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 24.dp, end = 20.dp), shape = RoundedCornerShape(16.dp)) {
            // Only this card gets a navigation callback. The email card below gets nothing but the
            // user state.
            ProfileEditPersonalInfoContent(onPersonalInfo, user)
        }
        ZenoraCard(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 24.dp, end = 20.dp), shape = RoundedCornerShape(16.dp)) {
            EmailRowContent(user)
        }
    }
}
