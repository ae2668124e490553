/*
 * Cancels the pending scripture-daily request when its Compose effect ends.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

private class ScriptureDailyRequestDisposable(
    private val scriptureDailyRequest: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read at dispose time, so this cancels whichever request was stored last.
        // When the state is null, nothing happens.
        scriptureDailyRequest.value?.cancel()
    }
}
