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
    // Cancel any request still running so a late answer from an earlier load cannot write into
    // reading.
    readingRequest.value?.cancel()
    loading.value = true
    failed.value = false
    // Clear the old reading while the new one loads.
    reading.value = ""
    // A null text on completion marks a failure and leaves reading empty.
    readingRequest.value = interpret(
        api,
        input,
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
