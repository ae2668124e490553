/*
 * Chooses the next casting step each time it is invoked. When stage reads Complete, it builds a
 * SixYaoHexagram from the captured lines and passes it to submit. Otherwise it runs castRound for
 * another round. Stage is read from shared mutable state at call time, but lines and canStartRound
 * are fixed when the object is built, so a new instance is needed for those to change.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable
import kotlinx.coroutines.CoroutineScope

internal class CastingAdvance(
    private val lines: List<SixYaoLineKind>,
    private val stage: MutableState<CastingStage>,
    private val api: DivinationAPI,
    private val analysis: DivinationQuestionAnalysis,
    private val request: MutableState<APICancellable?>,
    private val submitting: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val interpretationTransition: Animatable<Float, AnimationVector1D>,
    private val onCompleted: (DivinationInterpretationInput) -> Unit,
    private val canStartRound: Boolean,
    private val outcomes: MutableState<List<CastingOutcome>>,
) : () -> Unit {
    override fun invoke() {
        // A hexagram exists only in the Complete stage; any other stage yields null, which routes
        // the call to castRound below.
        val hexagram =
            if (stage.value == CastingStage.Complete) {
                SixYaoHexagram(lines)
            } else {
                null
            }
        if (hexagram != null) {
            submit(
                api = api,
                analysis = analysis,
                request = request,
                submitting = submitting,
                failed = failed,
                scope = scope,
                interpretationTransition = interpretationTransition,
                onCompleted = onCompleted,
                hexagram = hexagram,
            )
        } else {
            // The stage is not yet Complete, so the round gate and outcome state go to castRound
            // instead of being submitted.
            castRound(
                canStartRound = canStartRound,
                lines = lines,
                scope = scope,
                submitting = submitting,
                stage = stage,
                outcomes = outcomes,
            )
        }
    }
}
