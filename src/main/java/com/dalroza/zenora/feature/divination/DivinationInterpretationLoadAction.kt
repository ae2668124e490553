/*
 * Builds a handler that starts or restarts a streamed interpretation and shares four states with
 * the caller: the request handle, loading, failed and reading. Each run cancels the stored
 * request, resets the flags, and clears the text. It then stores the new request, whose stream
 * writes partial snapshots into reading. A completion callback settles loading and failed.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

private fun load(
    input: DivinationInterpretationInput,
    api: DivinationAPI,
    readingRequest: MutableState<APICancellable?>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    reading: MutableState<String>,
) {
    // The previous request is cancelled first, so an older request does not keep running alongside
    // the new one.
    readingRequest.value?.cancel()
    loading.value = true
    failed.value = false
    reading.value = ""
    // A null final text sets failed and keeps whatever snapshot text has arrived; a non-null text
    // replaces it.
    readingRequest.value = interpret(
        api,
        input,
        onStreamSnapshot = reading,
        onComplete = { text ->
            loading.value = false
            failed.value = text == null
            if (text != null) reading.value = text
        },
    )
}

internal fun DivinationInterpretationLoadAction(
    input: DivinationInterpretationInput,
    api: DivinationAPI,
    readingRequest: MutableState<APICancellable?>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    reading: MutableState<String>,
): () -> Unit =
    { load(input, api, readingRequest, loading, failed, reading) }
