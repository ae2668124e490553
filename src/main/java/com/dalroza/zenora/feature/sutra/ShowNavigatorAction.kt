/*
 * Each call sets the shared navigator flag to true; repeated calls leave it true, nothing here
 * resets it.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState

/** Shows the passage navigator. */
internal class ShowNavigatorAction(
    private val showsNavigator: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showsNavigator.value = true
    }
}
