/*
 * Ties request cancellation to a Compose DisposableEffect leaving composition.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

/**
 * 释放时取消当前请求
 */

class RequestDisposable(private val request: MutableState<APICancellable?>) : DisposableEffectResult {

    override fun dispose() {

        // Reads the state at dispose time, so the latest request is cancelled; null does nothing.
        request.value?.cancel()
    }

}
