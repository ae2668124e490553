/*
 * When the Compose disposable effect is disposed, this cancels every request in the held list, one
 * by one in list order.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.DisposableEffectResult
import com.dalroza.zenora.core.networking.APICancellable

internal class SutraHomeRequestsDisposable(
    private val requests: List<APICancellable>,
) : DisposableEffectResult {
    override fun dispose() {
        for (request in requests) {
            request.cancel()
        }
    }
}
