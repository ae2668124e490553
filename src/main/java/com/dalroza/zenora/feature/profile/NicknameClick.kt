/*
 * Click callback that prepares nickname editing from the shared user state.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.user.UserProfile

internal class NicknameClick(
    private val user: MutableState<UserProfile?>,
    private val nicknameDraft: MutableState<String>,
    private val editsNickname: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Seeds the draft first; a null user or nickname gives an empty draft.
        nicknameDraft.value = user.value?.nickname.orEmpty()
        editsNickname.value = true
    }
}
