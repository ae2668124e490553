/*
 * Effect cleanup that cancels the arrange request held in shared state.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

internal class OnboardingArrangeDisposable(
    private val arrangeRequestState: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read at dispose time, and a null value skips cancelling.
        arrangeRequestState.value?.cancel()
    }
}
