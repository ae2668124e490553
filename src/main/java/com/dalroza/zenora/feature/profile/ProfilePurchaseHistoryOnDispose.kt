package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

class ProfilePurchaseHistoryOnDispose(
    private val requestState: MutableState<APICancellable?>
) : DisposableEffectResult {
    // Cancels the pending purchase history request when the screen leaves composition.
    override fun dispose() {
        // Null when no request is in flight, in which case nothing is cancelled.
        requestState.value?.cancel()
    }
}
