/*
 * Used as a DisposableEffect result to cancel the request held in shared state when the effect is
 * disposed.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

class RequestCancelOnDispose(
    val request: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The safe call skips cancel when currentRequest returns null, so disposing with nothing
        // pending does nothing.
        currentRequest(request)?.cancel()
    }
}
