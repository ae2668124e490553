/*
 * An action that reports a chosen preset reason, as its enum constant name, together with the
 * mood.
 */
package com.dalroza.zenora.feature.meditation

internal class ReasonSelectedAction(
    private val onReasonSelected: (MeditationMood?, String) -> Unit,
    private val mood: MeditationMood?,
    private val reason: MeditationReason,
) : () -> Unit {
    override fun invoke() {
        onReasonSelected(mood, reason.name)
    }
}
