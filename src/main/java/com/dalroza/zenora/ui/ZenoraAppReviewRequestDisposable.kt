/*
 * Effect cleanup that cancels any review request held in the shared state.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

internal class ZenoraAppReviewRequestDisposable(
    private val reviewRequestState: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read when disposed, and null skips cancelling.
        reviewRequestState.value?.cancel()
    }
}
