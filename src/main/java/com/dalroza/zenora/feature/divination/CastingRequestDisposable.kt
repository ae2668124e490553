/*
 * Cleanup result for a Compose disposable effect: on dispose it cancels whatever request the
 * shared state holds, and does nothing when that value is null.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

class CastingRequestDisposable(
    private val requestState: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        requestState.value?.cancel()
    }
}
