/*
 * Shows the blessing history screen and loads its data through the blessing API's callback-based
 * history call. The composable holds items, loading, refreshing, error and current-request state,
 * and hands them to loadHistory, which the first launch, pull-to-refresh and retry all share. Each
 * call to loadHistory replaces the stored request handle, and leaving composition cancels whatever
 * handle is stored. Navigation back and to fulfillment goes through the NavHostController.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.dalroza.zenora.R
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingHistoryItem
import com.dalroza.zenora.feature.blessing.BlessingHistoryScreen

@Composable
internal fun BlessingHistoryContent(
    blessingAPI: BlessingAPI,
    commerceEnabled: Boolean,
    navController: NavHostController,
) {
        // The messages are resolved here because stringResource is composable, and loadHistory, a
        // plain function running in callbacks, cannot call it.
        val networkErrorMessage = stringResource(R.string.auth_error_network)
        val timeoutErrorMessage = stringResource(R.string.auth_error_timeout)
        val unknownErrorMessage = stringResource(R.string.auth_error_unknown)
        val usageLimitMessage = stringResource(R.string.common_usage_limit)
        // Items use remember, not rememberSaveable, so the list is not saved with the loading,
        // refreshing and error flags; the launch effect loads it again.
        val items = remember { mutableStateOf<List<BlessingHistoryItem>>(emptyList()) }
        val loading = rememberSaveable { mutableStateOf(true) }
        val refreshing = rememberSaveable { mutableStateOf(false) }
        val errorMessage = rememberSaveable { mutableStateOf<String?>(null) }
        // Holds the handle of the latest history call so that a new load or disposal can cancel
        // it.
        val request = remember { mutableStateOf<APICancellable?>(null) }

        // The Unit key means this load runs once on entering composition and not on recomposition.
        LaunchedEffect(Unit) {
            loadHistory(
                blessingAPI,
                request,
                items,
                loading,
                refreshing,
                errorMessage,
                networkErrorMessage,
                timeoutErrorMessage,
                unknownErrorMessage,
                usageLimitMessage,
            )
        }

        DisposableEffect(Unit) {
            // Cancels whatever request is still stored when the screen leaves composition.
            onDispose {
                request.value?.cancel()
            }
        }

        BlessingHistoryScreen(
            api = blessingAPI,
            items = items.value,
            isLoading = loading.value,
            isRefreshing = refreshing.value,
            errorMessage = errorMessage.value,
            onRefresh = {
                loadHistory(
                    blessingAPI,
                    request,
                    items,
                    loading,
                    refreshing,
                    errorMessage,
                    networkErrorMessage,
                    timeoutErrorMessage,
                    unknownErrorMessage,
                    usageLimitMessage,
                    forceRefresh = true,
                )
            },
            onRetry = {
                loadHistory(
                    blessingAPI,
                    request,
                    items,
                    loading,
                    refreshing,
                    errorMessage,
                    networkErrorMessage,
                    timeoutErrorMessage,
                    unknownErrorMessage,
                    usageLimitMessage,
                )
            },
            onBack = { navController.popBackStack() },
            onFulfill = if (commerceEnabled) {
                { purchaseId ->
                    navController.navigate(
                        AppDestination.StripePurchase.route("FULFILLMENT", purchaseId),
                    )
                }
            } else {
                null
            },
        )
}

internal fun loadHistory(
    api: BlessingAPI,
    request: MutableState<APICancellable?>,
    items: MutableState<List<BlessingHistoryItem>>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    networkErrorMessage: String,
    timeoutErrorMessage: String,
    unknownErrorMessage: String,
    usageLimitMessage: String,
    forceRefresh: Boolean = false,
) {
    // Cancels the request from an earlier call before its handle is overwritten.
    request.value?.cancel()
    // The full-screen loader is shown only when nothing is on screen yet and no pull-to-refresh is running.
    loading.value = items.value.isEmpty() && !forceRefresh
    // With an empty list and no refresh, loading becomes true and refreshing false; with items
    // shown and forceRefresh true, loading becomes false and refreshing true.
    refreshing.value = forceRefresh
    // The previous error is cleared so it does not stay shown during the new attempt.
    errorMessage.value = null
    request.value = api.history { result ->
        loading.value = false
        refreshing.value = false
        // On failure items are not touched, so any earlier list stays on screen with the error.
        result.onSuccess {
            items.value = it
        }.onFailure { throwable ->
            errorMessage.value = throwable.userFacingMessage(
                networkUnavailable = networkErrorMessage,
                timeout = timeoutErrorMessage,
                unknown = unknownErrorMessage,
                reviewUsageLimit = usageLimitMessage,
            )
        }
    }
}
