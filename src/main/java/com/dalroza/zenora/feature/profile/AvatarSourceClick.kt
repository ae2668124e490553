/*
 * Click callback that sets the shared showsAvatarSource flag to true and never clears it.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class AvatarSourceClick(
    private val showsAvatarSource: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showsAvatarSource.value = true
    }
}
