/*
 * Starts blessing generation with new input from the caller. The constructor captures the API, the
 * shared UI states, the navigation controller and the error message strings. Each invoke forwards
 * all of them to generateBlessing together with the given content and template code.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem

/**
 * Takes the same dependencies as BlessingGenerateAction but in a different order: lastContent and
 * lastTemplateCode come after errorMessage. Copying one class's argument list into the other is
 * only correct with named arguments.
 */
internal class BlessingGenerateHandler(
    private val blessingApi: BlessingAPI,
    private val generating: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val lastContent: MutableState<String>,
    private val lastTemplateCode: MutableState<String?>,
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
    /**
     * content and templateCode pass straight through unchanged. A null templateCode stays null,
     * and no check or default is applied here.
     */
    operator fun invoke(
        content: String,
        templateCode: String?,
    ) {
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
            content = content,
            templateCode = templateCode,
        )
    }
}
