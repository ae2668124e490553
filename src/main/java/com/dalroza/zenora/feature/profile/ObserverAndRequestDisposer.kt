/*
 * Compose effect disposal that releases the session observer and any current request.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

internal class ObserverAndRequestDisposer(
    private val observer: APICancellable,
    private val request: MutableState<APICancellable?>,
) : DisposableEffectResult {
    // Stops observing the session and cancels any pending request.
    override fun dispose() {
        observer.cancel()
        // Reads the state at dispose time, cancelling whatever request it holds then; null is
        // skipped.
        request.value?.cancel()
    }
}
