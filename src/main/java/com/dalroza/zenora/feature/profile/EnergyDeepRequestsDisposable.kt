package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

// Cancels every pending request of the energy deep screen when it leaves composition.
class EnergyDeepRequestsDisposable(
    private val requestsState: MutableState<List<APICancellable>>,
) : DisposableEffectResult {
    override fun dispose() {
        // Cancels each request still held in the state, and an empty list does nothing.
        requestsState.value.forEach(APICancellable::cancel)
    }
}
