/*
 * Cancels the in-flight feedback and recommendation requests when a Compose disposable effect
 * leaves composition, reading each holder's current value at disposal time.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.runtime.DisposableEffectResult
import com.dalroza.zenora.core.networking.APICancellable

private class FeedbackAndRecommendationDisposable(
    private val feedbackRequest: androidx.compose.runtime.MutableState<APICancellable?>,
    private val recommendationRequest: androidx.compose.runtime.MutableState<APICancellable?>
) : DisposableEffectResult {
        override fun dispose() {
        feedbackRequest.value?.cancel()
        recommendationRequest.value?.cancel()

    }
}
