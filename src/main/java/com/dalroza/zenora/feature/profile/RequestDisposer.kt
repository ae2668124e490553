/*
 * A Compose effect result that cancels, on disposal, whatever request the shared state holds at
 * that moment; when it holds null, nothing is cancelled.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

class RequestDisposer(
    private val request: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        val active = request.value
        if (active != null) {
            active.cancel()
        }
    }
}
