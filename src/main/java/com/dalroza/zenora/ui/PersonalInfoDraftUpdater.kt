/*
 * Draft-change callback that replaces the whole shared draft with the value the screen reports;
 * nothing is merged, so that value becomes the full draft.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft

internal class PersonalInfoDraftUpdater(
    private val profilePersonalInfoDraft: MutableState<ProfilePersonalInfoDraft?>,
) : ((ProfilePersonalInfoDraft) -> Unit) {
    override fun invoke(it: ProfilePersonalInfoDraft) {
        profilePersonalInfoDraft.value = it
    }
}
