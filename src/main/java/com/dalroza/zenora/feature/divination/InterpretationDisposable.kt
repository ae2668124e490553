/*
 * Cleanup result for a Compose disposable effect that ties a lifecycle observer and three request
 * slots to the composition. On dispose it first removes the observer from the owner's lifecycle.
 * It then cancels the reading, benefit and deep requests in that order, skipping any slot that
 * holds null.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalroza.zenora.core.networking.APICancellable

class InterpretationDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val readingRequest: MutableState<APICancellable?>,
    private val benefitRequest: MutableState<APICancellable?>,
    private val deepRequest: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        readingRequest.value?.cancel()
        benefitRequest.value?.cancel()
        deepRequest.value?.cancel()
    }
}
