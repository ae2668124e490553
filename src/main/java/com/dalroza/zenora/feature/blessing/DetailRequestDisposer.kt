/*
 * Cancels the pending detail request when its Compose disposable effect is disposed.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

internal class DetailRequestDisposer(private val detailRequest: MutableState<APICancellable?>) : DisposableEffectResult {
    override fun dispose() {
        // The state is read at disposal time, so a request stored after the effect started is
        // still cancelled, and a null value is skipped.
        detailRequest.value?.cancel()
    }
}
