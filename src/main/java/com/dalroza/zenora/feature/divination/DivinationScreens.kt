/*
 * Builds the Compose screens of a divination flow: an intro screen with a start button, and a
 * question screen that takes typed or spoken input, checks the remaining quota, sends the question
 * for analysis and reveals the optimized question before handing the result on. On the question
 * screen, analyze() starts an analyzeAPI.analyze request. Its streamed deltas and final result set
 * targetQuestion, a reveal effect advances displayedQuestion step by step, and a handover effect
 * calls onAnalysis once both texts match the final result. Quota comes from refreshBenefit on
 * first composition and from daily-limit errors; both send later presses to onQuotaPurchase or to
 * a limit message. Each request handle is kept in state so a newer call can cancel the older one,
 * and leaving the composition cancels both.
 */
package com.dalroza.zenora.feature.divination

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.designsystem.PromptTextInputCard
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.core.speech.rememberSpeechInputSession
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppSnackbar
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import java.util.UUID
import kotlinx.coroutines.delay

/**
 * Static intro layout: a Box stacks the header column, a centered illustration and a bottom button
 * column, and onStart is its only forward action.
 */
@Composable
fun DivinationStartScreen(
    onBack: () -> Unit,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
) {
    DivinationBackground(modifier) {
        Box(Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                ZenoraTopBar(
                    backContentDescription = stringResource(R.string.divination_start_back),
                    onBack = onBack,
                )
                Text(
                    text = stringResource(R.string.divination_start_title),
                    modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp),
                    color = ZenoraTextPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                )
                Text(
                    text = stringResource(R.string.divination_start_subtitle),
                    modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp),
                    color = ZenoraTextPrimary.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                )
            }
            Image(
                painter = painterResource(R.drawable.divination_bagua_illustration),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(280.dp),
                contentScale = ContentScale.Fit,
            )
            // This column is a sibling of the header column, not a child of it, so it applies
            // navigation-bar padding again to keep the button above the system bar.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                DivinationPrimaryButton(
                    title = stringResource(R.string.divination_start_button),
                    enabled = true,
                    onClick = onStart,
                )
                Text(
                    text = stringResource(R.string.divination_start_footnote),
                    modifier = Modifier.padding(top = 16.dp),
                    color = ZenoraTextPrimary.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Owns the whole question lifecycle in local Compose state: input, quota, the in-flight analysis,
 * the gradual reveal and the failure message. The parent only supplies the APIs and the navigation
 * callbacks.
 */
@Composable
fun DivinationQuestionScreen(
    analyzeAPI: DivinationAnalyzeAPI,
    benefitAPI: BenefitAPI,
    onBack: () -> Unit,
    onAnalysis: (DivinationQuestionAnalysis) -> Unit,
    onQuotaPurchase: () -> Unit,
    allowsQuotaPurchase: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    val appLanguage = configuration.locales[0]?.language.orEmpty()
    // The question limit depends only on the app locale's language: "en" gets 500 characters, and
    // any other language, including an empty one, gets 300.
    val maxQuestionLength = if (appLanguage == "en") 500 else 300
    val focusManager = LocalFocusManager.current
    // Only the typed question is saveable, so it survives configuration changes. The remaining
    // states use plain remember and start fresh whenever this composition is recreated.
    var question by rememberSaveable { mutableStateOf("") }
    // Null means the benefit lookup has not succeeded yet. The button then shows the "remaining
    // unknown" subtitle, and the quota does not block submission.
    var remaining by remember { mutableStateOf<Int?>(null) }
    var isAnalyzing by remember { mutableStateOf(false) }
    // targetQuestion is the newest text from the analysis, and displayedQuestion is the prefix of
    // it currently on screen.
    var targetQuestion by remember { mutableStateOf("") }
    var displayedQuestion by remember { mutableStateOf("") }
    var pendingAnalysis by remember { mutableStateOf<DivinationQuestionAnalysis?>(null) }
    var failureMessage by remember { mutableStateOf<String?>(null) }
    var failureRetryable by remember { mutableStateOf(false) }
    var dailyLimitReached by remember { mutableStateOf(false) }
    // Holds the in-flight request handles, so a new request can cancel the previous one and
    // disposal can cancel both.
    val benefitRequest = remember { mutableStateOf<APICancellable?>(null) }
    val analyzeRequest = remember { mutableStateOf<APICancellable?>(null) }
    // The trimmed text is used for emptiness checks and is what gets sent. The raw text stays in
    // the input and drives the character count.
    val normalizedQuestion = question.trim()
    // Only an exact 0 counts as depleted. A null count (unknown) does not.
    val quotaDepleted = remaining == 0
    val fallbackCategoryName = stringResource(R.string.divination_review_tag_other)
    val context = LocalContext.current
    val speechFailedMessage = stringResource(R.string.speech_input_failed)
    val analyzeFailedMessage = stringResource(R.string.divination_question_analyze_failed)
    val dailyLimitReachedMessage = stringResource(R.string.divination_question_daily_limit_reached)
    val dailyLimitSubtitle = stringResource(R.string.divination_question_daily_limit_subtitle)
    val dailyLimitName = stringResource(R.string.common_daily_usage_limit)
    val usageLimitName = stringResource(R.string.common_usage_limit)
    val permissionDeniedMessage = stringResource(R.string.speech_input_permission_denied)
    // Cancels any earlier lookup before starting a new one. Only success updates remaining, so a
    // failed lookup leaves the previous value, initially null.
    fun refreshBenefit() {
        benefitRequest.value?.cancel()
        benefitRequest.value = benefitAPI.myBenefits { result ->
            result.onSuccess { value ->
                remaining = value.remainingFor("divination", "iching", "divinationNormal")
            }
        }
    }

    // Recognized speech replaces the question text, up to the same length limit. Permission and
    // recognition failures show a short toast and do not use failureMessage.
    val microphoneSession = rememberSpeechInputSession(
        currentText = question,
        maxLength = maxQuestionLength,
        languageTag = AppServices.languageManager.requestLanguageTag(),
        onTextChanged = { question = it },
        onPermissionDenied = {
            Toast.makeText(context, permissionDeniedMessage, Toast.LENGTH_SHORT).show()
        },
        onRecognitionError = {
            Toast.makeText(context, speechFailedMessage, Toast.LENGTH_SHORT).show()
        },
    )

    // Checks run in a fixed order: daily limit, then a depleted benefit quota, then an empty or
    // already running request. The quota branches run even when the question is empty, which is
    // why the button stays enabled in those states.
    fun analyze() {
        if (dailyLimitReached) {
            AnalyticsService.log(
                AnalyticsService.Event.QuotaExhausted,
                mapOf(
                    AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("divination"),
                    AnalyticsService.Parameter.QuotaType to AnalyticsService.Value.Text("daily"),
                ),
            )
            if (allowsQuotaPurchase) {
                onQuotaPurchase()
            } else {
                // With purchases disallowed, the limit name becomes the message shown under the
                // form instead of opening the purchase flow.
                failureMessage = dailyLimitName
            }
            return
        }
        if (quotaDepleted) {
            AnalyticsService.log(
                AnalyticsService.Event.QuotaExhausted,
                mapOf(
                    AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("divination"),
                    AnalyticsService.Parameter.QuotaType to AnalyticsService.Value.Text("benefit"),
                ),
            )
            if (allowsQuotaPurchase) {
                onQuotaPurchase()
            } else {
                failureMessage = usageLimitName
            }
            return
        }
        // Returns silently, and isAnalyzing prevents a second submission while a request is
        // running.
        if (normalizedQuestion.isEmpty() || isAnalyzing) return
        focusManager.clearFocus(force = true)

        // A fresh id per attempt links this attempt's submitted, completed and failed analytics
        // events.
        val flowId = UUID.randomUUID().toString()

        AnalyticsService.log(
            AnalyticsService.Event.DivinationQuestionSubmitted,
            mapOf(
                AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(flowId),
                AnalyticsService.Parameter.InputMethod to AnalyticsService.Value.Text("text"),
                AnalyticsService.Parameter.QuestionLengthBucket to
                    AnalyticsService.Value.Text(AnalyticsService.lengthBucket(normalizedQuestion.length)),
            ),
        )

        // Clears the previous failure and reveal state before starting, so the reveal effect
        // begins from an empty string.
        failureMessage = null
        failureRetryable = false
        isAnalyzing = true
        targetQuestion = ""
        displayedQuestion = ""
        pendingAnalysis = null
        analyzeRequest.value?.cancel()
        analyzeRequest.value = analyzeAPI.analyze(
            question = normalizedQuestion,
            fallbackCategoryName = fallbackCategoryName,
            onDelta = { targetQuestion = it },
            completion = { result ->
                result.onSuccess { analysis ->
                    AnalyticsService.log(
                        AnalyticsService.Event.DivinationIntentAnalysisCompleted,
                        mapOf(
                            AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(flowId),
                            AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("success"),
                        ),
                    )
                    // Setting the final text together with pendingAnalysis triggers both effects.
                    // isAnalyzing stays true until the handover effect finishes.
                    targetQuestion = analysis.optimizedQuestion
                    pendingAnalysis = analysis
                }
                result.onFailure { error ->
                    AnalyticsService.log(
                        AnalyticsService.Event.DivinationFailed,
                        mapOf(
                            AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(flowId),
                            AnalyticsService.Parameter.ErrorCode to AnalyticsService.Value.Text("intent_analysis_failed"),
                            AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("intent_analysis"),
                        ),
                    )
                    // Ending the analyzing state returns the user to the form. A FrontBusiness
                    // error with BenefitDailyLimitExceeded latches dailyLimitReached, and nothing
                    // in this screen clears it again.
                    isAnalyzing = false
                    val dailyLimitError = error is APIError.FrontBusiness &&
                        error.code == FrontAPIStatusCode.BenefitDailyLimitExceeded
                    if (dailyLimitError) dailyLimitReached = true
                    failureMessage = if (dailyLimitError) {
                        if (allowsQuotaPurchase) dailyLimitReachedMessage else dailyLimitName
                    } else {
                        analyzeFailedMessage
                    }
                    // Only errors other than the daily limit get a retry banner. The daily limit
                    // shows as a plain snackbar.
                    failureRetryable = !dailyLimitError
                }
            },
        )
    }

    // Loads the quota once, when the screen first enters composition.
    LaunchedEffect(Unit) { refreshBenefit() }
    // Reveals the target question gradually: word by word for English, character by character otherwise.
    LaunchedEffect(targetQuestion, pendingAnalysis) {
        // Restarts from empty when the target no longer extends the shown text. For example, if
        // "Will I" is shown and the target becomes "Should I", the reveal starts again from "".
        if (displayedQuestion.length > targetQuestion.length || !targetQuestion.startsWith(displayedQuestion)) {
            displayedQuestion = ""
        }
        // For English, streamed deltas are not shown. The reveal waits until pendingAnalysis
        // arrives, which relaunches this effect because it is a key.
        if (appLanguage == "en" && pendingAnalysis == null) return@LaunchedEffect
        val delayMillis = if (appLanguage == "en") 140L else 300L
        while (displayedQuestion.length < targetQuestion.length) {
            // English advances to the end of the next word, including its trailing space. For
            // target "Will it rain": "" becomes "Will " (space at offset 4, so length 5), then
            // "Will it " (length 8), then "Will it rain", because no whitespace is left and the
            // full length 12 is used. Other languages add one character every 300 ms.
            val nextLength = if (appLanguage == "en") {
                val remainingText = targetQuestion.substring(displayedQuestion.length)
                val whitespaceOffset = remainingText.indexOfFirst { it.isWhitespace() }
                if (whitespaceOffset < 0) {
                    targetQuestion.length
                } else {
                    displayedQuestion.length + whitespaceOffset + 1
                }
            } else {
                displayedQuestion.length + 1
            }
            displayedQuestion = targetQuestion.take(nextLength)
            // The delay is a suspension point, so a new key value cancels this loop and the check
            // above runs again on relaunch.
            delay(delayMillis)
        }
    }
    // Hands the analysis over once the optimized question is fully shown.
    LaunchedEffect(pendingAnalysis, displayedQuestion, targetQuestion) {
        // The handover needs the full text on screen and a target equal to the final optimized
        // question. Because of that second check, a delta that arrives late cannot end the reveal
        // early.
        val result = pendingAnalysis ?: return@LaunchedEffect
        if (displayedQuestion == targetQuestion && targetQuestion == result.optimizedQuestion) {
            // Any key change during this pause cancels it. pendingAnalysis is cleared before
            // onAnalysis runs, so the effect cannot fire a second time for the same result.
            delay(2_000L)
            pendingAnalysis = null
            isAnalyzing = false
            onAnalysis(result)
        }
    }
    // Cancels both requests when the screen leaves composition, so their callbacks stop writing to
    // this screen's state.
    DisposableEffect(Unit) {
        onDispose {
            benefitRequest.value?.cancel()
            analyzeRequest.value?.cancel()
        }
    }
    // Blocks back navigation while the analysis is running.
    BackHandler(enabled = isAnalyzing) {}

    DivinationBackground(modifier) {

        // While analyzing, the form is replaced by the progress text and the revealing question.
        // No failure message is drawn in this state.
        if (isAnalyzing) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 36.dp)
                    .offset(y = (-87).dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = stringResource(R.string.divination_question_analyzing),
                    color = ZenoraTextPrimary.copy(alpha = 0.62f),
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                )
                Text(
                    text = displayedQuestion,
                    modifier = Modifier.padding(top = 20.dp),
                    color = ZenoraTextPrimary,
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                )
            }
        } else { Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.divination_start_back),
                onBack = onBack,
            )

            Text(
                text = stringResource(R.string.divination_question_title),
                modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp),
                color = ZenoraTextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )

            Text(
                text = stringResource(R.string.divination_question_subtitle),
                modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.6f),
                fontSize = 14.sp,
                fontFamily = ZenoraSerif,
            )

            PromptTextInputCard(
                text = question,
                placeholder = stringResource(R.string.divination_question_placeholder),
                characterCount = stringResource(
                    R.string.divination_question_character_count,
                    question.length,
                    maxQuestionLength,
                ),
                onTextChanged = { question = it },
                sendContentDescription = stringResource(R.string.divination_question_cast_button),
                microphoneContentDescription = stringResource(
                    R.string.divination_question_microphone,
                ),
                onSend = ::analyze,
                sendEnabled = normalizedQuestion.isNotEmpty(),
                modifier = Modifier.padding(
                    start = 20.dp,
                    top = 16.dp,
                    end = 20.dp,
                ),
                maxLength = maxQuestionLength,
                onMicrophone = if (microphoneSession.isListening) microphoneSession.stop else microphoneSession.start,
                speechListening = microphoneSession.isListening,
                speechLevel = microphoneSession.level,
                onCancelSpeech = microphoneSession.cancel,
                onStopSpeech = microphoneSession.stop,
            )

            // When purchases are disallowed and a quota is exhausted, the button is hidden. The
            // input card's send action still calls analyze, which then sets the limit message.
            if (allowsQuotaPurchase || (!dailyLimitReached && !quotaDepleted)) {
                DivinationPrimaryButton(
                    title = stringResource(
                        if (dailyLimitReached) {
                            R.string.divination_question_daily_limit_button
                        } else if (quotaDepleted) {
                            R.string.divination_question_get_more
                        } else {
                            R.string.divination_question_cast_button
                        },
                    ),
                    enabled = (dailyLimitReached || normalizedQuestion.isNotEmpty() || quotaDepleted) &&
                        !microphoneSession.isListening,
                    onClick = ::analyze,
                    modifier = Modifier.padding(start = 20.dp, top = 32.dp, end = 20.dp),
                    subtitle = if (dailyLimitReached) {
                        dailyLimitSubtitle
                    } else {
                        remaining?.let {
                            stringResource(R.string.divination_question_remaining, it)
                        } ?: stringResource(R.string.divination_question_remaining_unknown)
                    },
                )
            }

            Text(
                text = stringResource(R.string.divination_start_footnote),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, bottom = 24.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.6f),
                fontSize = 14.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
        }

            // Drawn after the form inside the Box, so it overlays the form. Retrying calls
            // analyze, which clears failureMessage before sending again.
            failureMessage?.let { message ->
                if (failureRetryable) {
                    AppErrorBanner(
                        message = message,
                        retryTitle = stringResource(R.string.common_retry),
                        onRetry = ::analyze,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    )
                } else {
                    AppSnackbar(
                        message = message,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    )
                }
            }
        }
    }
}

/**
 * Fills the space available under the caller's modifier and lays out the content in a Box, so
 * children stack on top of each other.
 */
@Composable
fun DivinationBackground(
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier = modifier.fillMaxSize()) {
        content()
    }
}

/**
 * Height and corner radius change together, 48/24 dp without a subtitle and 67/33.5 dp with one.
 * The radius is always half the height, which gives a pill shape. A disabled button fades to 45%
 * alpha.
 */
@Composable
fun DivinationPrimaryButton(
    title: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(if (subtitle == null) 48.dp else 67.dp),
        enabled = enabled,
        shape = RoundedCornerShape(if (subtitle == null) 24.dp else 33.5.dp),
        color = Color(0xFF313131).copy(alpha = if (enabled) 1f else 0.45f),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = ZenoraSerif,
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                )
            }
        }
    }
}
