/*
 * Builds a DisposableEffect body that cancels the pending request when the effect leaves
 * composition or restarts. request.value is read at disposal time, and a null value means there is
 * nothing to cancel.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

internal class RequestDisposeEffect(
    private val request: MutableState<APICancellable?>,
) {
    operator fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult =
        disposableEffectScope.onDispose { request.value?.cancel() }
}
