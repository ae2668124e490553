/*
 * Cancels the detail request and the passage request when the disposable effect is disposed, which
 * Compose does when the effect leaves composition or its keys change. The safe calls skip either
 * request if its state holds null.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.DisposableEffectResult
import com.dalroza.zenora.core.networking.APICancellable

internal class SutraDetailDisposeEffect(
    private val requestDelegate: androidx.compose.runtime.MutableState<APICancellable?>,
    private val passageRequestDelegate: androidx.compose.runtime.MutableState<APICancellable?>
) : DisposableEffectResult {
    override fun dispose() {
        requestDelegate.value?.cancel()
        passageRequestDelegate.value?.cancel()
    }
}
