/*
 * Cancels the request held in shared Compose state when the effect is disposed.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

class RequestDisposableEffect(
    private val requestDelegate: MutableState<APICancellable?>
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read at dispose time, so the most recently stored request is the one
        // cancelled; null skips cancelling.
        requestDelegate.value?.cancel()
    }
}
