/*
 * Builds the callback that takes a scripture detail load result and writes it into the caller's
 * Compose state holders. On a non-null detail it goes on to loadChapter with index 0.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

/**
 * loading is cleared before either branch, so it ends false on success, null and failure alike. A
 * null success leaves detail null without setting failed or calling loadChapter.
 */
internal fun sutraDetailResultHandler(
    loading: MutableState<Boolean>,
    detail: MutableState<ScriptureDetail?>,
    api: ScriptureAPI,
    passageRequest: MutableState<APICancellable?>,
    passagesLoading: MutableState<Boolean>,
    passages: MutableState<List<ScripturePassageSummary>>,
    selectedPassage: MutableIntState,
    failed: MutableState<Boolean>,
): (Result<ScriptureDetail?>) -> Unit =
    { result ->
        loading.value = false
        result.fold(
            onSuccess = { loaded ->
                detail.value = loaded
                if (loaded != null) loadChapter(api, passageRequest, passagesLoading, passages, selectedPassage, failed, loaded, 0)
            },
            onFailure = { failed.value = true },
        )
    }
