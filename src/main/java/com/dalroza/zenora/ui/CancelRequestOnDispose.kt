/*
 * Disposable-effect body that only registers cleanup: when the effect is disposed, any request
 * held in requestState is cancelled.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

internal class CancelRequestOnDispose(
    private val requestState: MutableState<APICancellable?>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        scope.onDispose {
            // The state is read at dispose time, not at registration, so the latest request is the
            // one cancelled; if the value is null, nothing happens.
            requestState.value?.cancel()
        }
}
