/*
 * Wraps a forced history reload as a no-argument callback that forwards the same state holders and
 * messages as the first load.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingHistoryItem

/**
 * Holds each MutableState by reference, so writes made by loadHistory show up wherever the UI
 * reads those same holders.
 */
private class HistoryRefresh(
    private val blessingAPI: BlessingAPI,
    private val requestState: MutableState<APICancellable?>,
    private val itemsState: MutableState<List<BlessingHistoryItem>>,
    private val loadingState: MutableState<Boolean>,
    private val refreshingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val networkErrorMessage: String,
    private val timeoutErrorMessage: String,
    private val unknownErrorMessage: String,
    private val usageLimitMessage: String
) : Function0<Unit> {
    /**
     * Each call starts a new load with no check of loadingState or refreshingState here, so any
     * guard against overlapping loads lies in loadHistory.
     */
    override fun invoke() {
        // forceRefresh = true is the only argument that differs from the first load.
        loadHistory(
            api = blessingAPI,
            request = requestState,
            items = itemsState,
            loading = loadingState,
            refreshing = refreshingState,
            errorMessage = errorMessageState,
            networkErrorMessage = networkErrorMessage,
            timeoutErrorMessage = timeoutErrorMessage,
            unknownErrorMessage = unknownErrorMessage,
            usageLimitMessage = usageLimitMessage,
            forceRefresh = true
        )
    }
}
