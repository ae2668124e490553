/*
 * Cancels the stored request, if there is one, when the owning disposable effect leaves
 * composition.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

private class RequestDisposeEffectFunction(
    private val requestState: MutableState<APICancellable?>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        // The safe call skips a null state, and the stored value is not cleared here.
        return effectScope.onDispose { requestState.value?.cancel() }
    }
}
