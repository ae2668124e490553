/*
 * Drives the blessing input screen. BlessingInputContent resolves localized error strings and
 * keeps the in-flight flag, the error text, the last submitted input and the pending request
 * handle in Compose state. It passes these state holders to generateBlessing for both a fresh
 * submission and a retry. generateBlessing rejects duplicate or blank input, logs analytics and
 * calls api.match. On completion it either stores the match and navigates to the result, or turns
 * the failure into purchase navigation or an error message; the request handle is kept so the
 * dispose effect can reach it.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingInputScreen
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import java.util.UUID

@Composable
internal fun BlessingInputContent(
    commerceEnabled: Boolean,
    dataState: MainDataState,
    navController: NavHostController,
    blessingApi: BlessingAPI,
    blessingResult: MutableState<BlessingMatch?>,
    selectedBlessingTemplate: MutableState<BlessingTemplateItem?>,
) {
        // stringResource can only be read during composition, while generateBlessing runs later
        // from click callbacks, so every message is resolved here and passed down as a plain
        // String.
        val networkErrorMessage = stringResource(R.string.auth_error_network)
        val timeoutErrorMessage = stringResource(R.string.auth_error_timeout)
        val unknownErrorMessage = stringResource(R.string.auth_error_unknown)
        val usageLimitMessage = stringResource(R.string.common_usage_limit)
        // Saveable state keeps the error and the last submitted input across configuration
        // changes, so retry still has its inputs. The in-flight flag uses plain remember, since
        // the request it tracks is cancelled when this composition is disposed.
        val generating = remember { mutableStateOf(false) }
        val errorMessage = rememberSaveable { mutableStateOf<String?>(null) }
        // The initializer objects start these at "" and null, so a retry before any submission
        // passes blank content, which the guard in generateBlessing rejects.
        val lastContent = rememberSaveable(init = LastContentInitializer)
        val lastTemplateCode = rememberSaveable(init = LastTemplateCodeInitializer)
        // Only ever overwritten, so it holds the handle of the most recent request, not of every
        // request.
        val pendingCancellable = remember { mutableStateOf<APICancellable?>(null) }

        // Keyed on Unit, the effect starts once when this content enters composition and is
        // disposed when it leaves; the remembered object receives the state holder, not its
        // current value, so it sees later assignments.
        DisposableEffect(Unit, remember { CancelRequestOnDispose(pendingCancellable) })

        val onBackClick = PopBackAction(navController)
        val onTemplatesClick = PrayerTemplateClick(navController)::invoke
        val onHistoryClick = PrayerHistoryClick(navController)::invoke
        // Fresh submissions use the text and template code from the screen, while onRetry below
        // replays the saved lastContent and lastTemplateCode.
        val onCreateClick: (String, String?) -> Unit = { content, templateCode ->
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
                pendingCancellable = pendingCancellable,
                content = content,
                templateCode = templateCode,
            )
        }
        // Read during composition, so clearing the template after a successful match recomposes
        // with empty initial text and a null template code.
        val selectedTemplate = selectedBlessingTemplate.value
        val selectedContent = selectedTemplate?.content.orEmpty()
        val selectedTemplateCode = selectedTemplate?.templateCode
        // Remembered so the same callback survives recomposition; it holds the MutableState
        // itself, so it always clears the current selection.
        val onClearTemplateClick = remember { ClearSelectedBlessingTemplate(selectedBlessingTemplate)::invoke }
        // A null callback and the showsPurchaseOption flag both come from commerceEnabled, so the
        // two stay consistent.
        val onPurchaseClick = if (commerceEnabled) {
            StripePurchaseClick(navController)::invoke
        } else {
            null
        }
        // Yields null when dataState has no benefits loaded.
        val remainingPrayerCredits = dataState.benefits?.remainingFor(
            "blessing",
            "prayer",
            "wish",
        )

        BlessingInputScreen(
            onBack = onBackClick,
            onChooseTemplate = onTemplatesClick,
            onHistory = onHistoryClick,
            onGenerate = onCreateClick,
            initialText = selectedContent,
            selectedTemplateCode = selectedTemplateCode,
            onTemplateCleared = onClearTemplateClick,
            onQuotaPurchase = onPurchaseClick,
            showsPurchaseOption = commerceEnabled,
            remainingCount = remainingPrayerCredits,
            isGenerating = generating.value,
            errorMessage = errorMessage.value,
            onRetry = {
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
                    pendingCancellable = pendingCancellable,
                    content = lastContent.value,
                    templateCode = lastTemplateCode.value,
                )
            },
        )
}

        /**
         * Takes MutableState holders rather than values so that writes made in the asynchronous
         * result callback reach the composition that owns them.
         */
        internal fun generateBlessing(
            api: BlessingAPI,
            generatingState: MutableState<Boolean>,
            errorMessageState: MutableState<String?>,
            lastContentState: MutableState<String>,
            lastTemplateCodeState: MutableState<String?>,
            dataState: MainDataState,
            navController: NavHostController,
            blessingResultState: MutableState<BlessingMatch?>,
            selectedBlessingTemplateState: MutableState<BlessingTemplateItem?>,
            commerceEnabled: Boolean,
            usageLimitMessage: String,
            networkErrorMessage: String,
            timeoutErrorMessage: String,
            unknownErrorMessage: String,
            pendingCancellable: MutableState<APICancellable?>,
            content: String,
            templateCode: String?,
        ) {
            // Blocks a second tap while a request is in flight and input that is empty or only
            // whitespace, such as "   "; in both cases nothing is logged and no state changes.
            if (generatingState.value || content.isBlank()) return

            // A new id per call ties the submitted, started and completed or failed events
            // together; a retry therefore starts a new flow.
            val flowId = UUID.randomUUID().toString()
            val params = mapOf(
                AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(flowId),
                AnalyticsService.Parameter.InputMethod to AnalyticsService.Value.Text("text"),
                AnalyticsService.Parameter.WishLengthBucket to AnalyticsService.Value.Text(
                    AnalyticsService.lengthBucket(content.length),
                ),
            )
            // Both events share the same params, including a bucket derived from the content
            // length rather than the text itself.
            AnalyticsService.log(AnalyticsService.Event.PrayerWishSubmitted, params)
            AnalyticsService.log(AnalyticsService.Event.PrayerGenerationStarted, params)
            // Setting the flag before the request makes the guard above effective; the old error
            // is cleared and the input is saved so onRetry can replay it.
            generatingState.value = true
            errorMessageState.value = null
            lastContentState.value = content
            lastTemplateCodeState.value = templateCode

            // The flag is reset first in both outcomes, so the screen leaves its loading state
            // before navigating or showing an error.
            val cancellable = api.match(content, templateCode) { result ->
                generatingState.value = false
                result
                    .onSuccess { match ->
                        AnalyticsService.log(
                            AnalyticsService.Event.PrayerGenerationCompleted,
                            mapOf(
                                AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(flowId),
                                AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("success"),
                            ),
                        )
                        // The match is stored before navigating so the result destination can read
                        // it, and the template is cleared so this screen is not prefilled again
                        // afterwards.
                        blessingResultState.value = match
                        selectedBlessingTemplateState.value = null
                        dataState.refreshProfile()
                        navController.navigate(AppDestination.BlessingResult.route)
                    }
                    .onFailure { error ->
                        AnalyticsService.log(
                            AnalyticsService.Event.PrayerGenerationFailed,
                            mapOf(
                                AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(flowId),
                                AnalyticsService.Parameter.ErrorCode to AnalyticsService.Value.Text("request_failed"),
                                AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("generation"),
                            ),
                        )
                        // Only FrontBusiness errors carry a status code that is checked here;
                        // every other failure goes straight to userFacingMessage.
                        val errorState = error as? APIError.FrontBusiness
                        // Quota and membership errors open the purchase flow when commerce is enabled.
                        if (errorState != null && errorState.code in setOf(
                                FrontAPIStatusCode.BenefitQuotaExceeded,
                                FrontAPIStatusCode.MembershipRequired,
                            )
                        ) {
                            // With commerce enabled, a quota or membership error opens the
                            // purchase route for "BLESSING". The error text stays null because it
                            // was cleared before the request.
                            if (commerceEnabled) {
                                navController.navigate(
                                    AppDestination.StripePurchase.route(
                                        "BLESSING",
                                    ),
                                )
                            } else {
                                // Without commerce, the same errors show the usage limit message
                                // instead.
                                errorMessageState.value = usageLimitMessage
                            }
                            // Returning here keeps the generic mapping below from also setting an
                            // error message for quota and membership failures.
                            return@onFailure
                        }
                        // All four localized strings are supplied so the error can pick its own
                        // message; the analytics event above logs "request_failed" for every
                        // failure.
                        errorMessageState.value = error.userFacingMessage(
                            networkUnavailable = networkErrorMessage,
                            timeout = timeoutErrorMessage,
                            unknown = unknownErrorMessage,
                            reviewUsageLimit = usageLimitMessage,
                        )
                    }
            }
            // Stored after api.match returns, and not cleared when the result arrives, so it keeps
            // the last request's handle.
            pendingCancellable.value = cancellable
        }
