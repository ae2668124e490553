/*
 * Wraps one call to castRound as a no-argument function object. It captures the round gate, the
 * line list, the scope and the three mutable states, so each invocation forwards the same
 * references.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CastRoundAction(
    private val canStartRound: Boolean,
    private val lines: List<SixYaoLineKind>,
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val stage: MutableState<CastingStage>,
    private val outcomes: MutableState<List<CastingOutcome>>,
) : () -> Unit {
    override fun invoke() {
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
