/*
 * Builds the handler that starts a deep reading; each invocation of the returned lambda forwards
 * every parameter unchanged to openDeepReading.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

@Composable
internal fun rememberDeepReadingAction(
    input: DivinationInterpretationInput,
    allowsQuotaPurchase: Boolean,
    onQuotaPurchase: () -> Unit,
    api: DivinationAPI,
    deepLoadingState: MutableState<Boolean>,
    deepRemainingState: MutableState<Int>,
    deepFailedState: MutableState<Boolean>,
    deepRequestState: MutableState<APICancellable?>,
    onDeepReading: (DivinationDeepReading) -> Unit,
): () -> Unit {
    // No remember wraps this, so every call yields a new lambda; the state holders are passed as
    // objects, not as their current values.
    return {
        openDeepReading(
            input,
            allowsQuotaPurchase,
            onQuotaPurchase,
            api,
            deepLoadingState,
            deepRemainingState,
            deepFailedState,
            deepRequestState,
            onDeepReading,
        )
    }
}
