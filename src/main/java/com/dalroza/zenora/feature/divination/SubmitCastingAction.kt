/*
 * No-argument action that always submits, without checking the casting stage, so callers decide
 * when it may run. On each call it builds a SixYaoHexagram from the captured lines. It then passes
 * that hexagram to submit together with the API, the question analysis, the shared request,
 * submitting and failed states, the scope, the interpretation transition and the completion
 * callback.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable
import kotlinx.coroutines.CoroutineScope

internal class SubmitCastingAction(
    private val lines: List<SixYaoLineKind>,
    private val api: DivinationAPI,
    private val analysis: DivinationQuestionAnalysis,
    private val request: MutableState<APICancellable?>,
    private val submitting: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val interpretationTransition: Animatable<Float, AnimationVector1D>,
    private val onCompleted: (DivinationInterpretationInput) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The hexagram is built from lines at every invocation, not once at construction, so each
        // submit gets its own instance.
        submit(
            api = api,
            analysis = analysis,
            request = request,
            submitting = submitting,
            failed = failed,
            scope = scope,
            interpretationTransition = interpretationTransition,
            onCompleted = onCompleted,
            hexagram = SixYaoHexagram(lines),
        )
    }
}
