/*
 * Builds a disposable effect body that, when the effect leaves composition, cancels the pending
 * delete request held in state, if any.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

private fun deleteRequestEffect(deleteRequest: MutableState<APICancellable?>): DisposableEffectScope.() -> DisposableEffectResult = {
    onDispose {
        deleteRequest.value?.cancel()
    }
}
