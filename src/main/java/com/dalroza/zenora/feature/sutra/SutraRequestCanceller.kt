/*
 * Cancels whatever request the shared state holds when the disposable effect leaves composition,
 * and does nothing when the state is empty.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

internal class SutraRequestCanceller(
    private val request: MutableState<APICancellable?>,
) : DisposableEffectResult {

    override fun dispose() {
        request.value?.cancel()
    }
}
