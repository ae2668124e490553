package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

/** Disposable that cancels the in-flight request when the screen leaves. */
class RequestDisposable(
    private val requestState: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A null value means nothing to cancel, and the cancelled request stays in the state
        // afterwards.
        requestState.value?.cancel()
    }
}
