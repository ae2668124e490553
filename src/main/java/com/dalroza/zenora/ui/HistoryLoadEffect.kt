/*
 * Wraps the first history load as an effect body shaped like a suspending lambda over
 * CoroutineScope, so it can be passed where such a body is expected. It ignores both the scope and
 * the continuation, and only forwards its captured state holders and messages to loadHistory,
 * which reports results through them.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingHistoryItem
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Effect body for the first history load. It passes every state holder and message to loadHistory,
 * leaving forceRefresh unset, unlike HistoryRefresh.
 */
private class HistoryLoadEffect(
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
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * The scope is not used here, so any cancelling of the load goes through requestState.
     */
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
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
            usageLimitMessage = usageLimitMessage
        )
        // Returning a plain value instead of suspending reports the body as finished at once.
        return Unit
    }
}
