/*
 * Cancels both outstanding requests when its Compose disposable effect is disposed. Each holder is
 * read at dispose time, so the request cancelled is whichever one is stored at that moment.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

class DivinationQuestionDisposer(
    private val benefitRequest: MutableState<APICancellable?>,
    private val analyzeRequest: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A null value means no request, and the safe call skips it.
        benefitRequest.value?.cancel()
        analyzeRequest.value?.cancel()
    }
}
