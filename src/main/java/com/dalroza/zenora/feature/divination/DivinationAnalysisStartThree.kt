/*
 * Wraps a fixed set of analysis inputs as a no-argument function object that can be handed out as
 * a () -> Unit and invoked on demand. Booleans, nullable strings and callbacks are fixed when the
 * object is built. Every MutableState parameter is a shared holder, so values changed through it
 * during the call are visible wherever that same holder is read.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

import com.dalroza.zenora.core.networking.APICancellable

/**
 * Any number of invocations repeat the same call with the same captured inputs.
 */
internal class DivinationAnalysisStartThree(
    private val allowsQuotaPurchase: Boolean,
    private val onQuotaPurchase: () -> Unit,
    private val dailyUsageLimitMessage: String?,
    private val quotaDepleted: Boolean,
    private val usageLimitMessage: String?,
    private val normalizedQuestion: String?,
    private val focusManager: FocusManager,
    private val analyzeAPI: DivinationAnalyzeAPI,
    private val fallbackCategoryName: String?,
    private val dailyLimitReached: MutableState<Boolean>,
    private val failureMessage: MutableState<String>,
    private val isAnalyzing: MutableState<Boolean>,
    private val failureRetryable: MutableState<Boolean>,
    private val targetQuestion: MutableState<String>,
    private val displayedQuestion: MutableState<String>,
    private val completedAnalysis: MutableState<DivinationQuestionAnalysis?>,
    private val analyzeRequest: MutableState<APICancellable?>,
    private val dailyLimitMessage: String?,
    private val analyzeFailedMessage: String?,
) : () -> Unit {
    override fun invoke() {
        // Order must match startAnalysis exactly. The String? messages and the question and
        // category strings are interchangeable to the compiler, so a misordering is not caught.
        startAnalysis(
            allowsQuotaPurchase, onQuotaPurchase, dailyUsageLimitMessage, quotaDepleted,
            usageLimitMessage, normalizedQuestion, focusManager, analyzeAPI, fallbackCategoryName,
            dailyLimitReached, failureMessage, isAnalyzing, failureRetryable, targetQuestion,
            displayedQuestion, completedAnalysis, analyzeRequest, dailyLimitMessage,
            analyzeFailedMessage,
        )
    }
}
