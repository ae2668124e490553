/*
 * Re-runs blessing generation from stored state. The constructor captures every dependency, and
 * each invoke forwards them all to generateBlessing. It also passes whatever content and template
 * code the last-input states hold at that moment. The caller supplies no new input, so a call made
 * before any content was stored passes the states' initial values.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem

/**
 * Holds MutableState objects that other holders share, so any write made through them is visible
 * to every composable reading the same state.
 */
internal class BlessingGenerateAction(
    private val lastContent: MutableState<String>,
    private val lastTemplateCode: MutableState<String?>,
    private val blessingApi: BlessingAPI,
    private val generating: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val dataState: MainDataState,
    private val navController: NavHostController,
    private val blessingResult: MutableState<BlessingMatch?>,
    private val selectedBlessingTemplate: MutableState<BlessingTemplateItem?>,
    private val commerceEnabled: Boolean,
    private val usageLimitMessage: String,
    private val networkErrorMessage: String,
    private val timeoutErrorMessage: String,
    private val unknownErrorMessage: String,
    private val request: MutableState<APICancellable?>,
) {
    // Retries generation with the last submitted content and template
    operator fun invoke() {
        // The last-input states are passed twice, once as state holders and once as values read
        // now. Later writes to those states do not change the input of this call.
        generateBlessing(
            api = blessingApi,
            generatingState = generating,
            errorMessageState = errorMessage,
            lastContentState = lastContent,
            lastTemplateCodeState = lastTemplateCode,
            dataState = dataState,
            navController = navController,
            blessingResultState = blessingResult,
            selectedBlessingTemplateState = selectedBlessingTemplate,
            commerceEnabled = commerceEnabled,
            usageLimitMessage = usageLimitMessage,
            networkErrorMessage = networkErrorMessage,
            timeoutErrorMessage = timeoutErrorMessage,
            unknownErrorMessage = unknownErrorMessage,
            pendingCancellable = request,
            content = lastContent.value,
            templateCode = lastTemplateCode.value,
        )
    }
}
