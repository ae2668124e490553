/*
 * Writes each edit into the shared nickname draft, keeping at most 30 characters.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class ProfileEditNicknameChange(
    private val nicknameDraft: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // A pasted 45-character name is stored as its first 30 characters, and shorter input
        // passes through unchanged.
        nicknameDraft.value = it.take(30)
    }
}
