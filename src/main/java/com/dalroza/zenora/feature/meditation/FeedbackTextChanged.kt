/*
 * Text-change callback that writes each new value straight into the feedback state holder.
 */
package com.dalroza.zenora.feature.meditation

internal class FeedbackTextChanged(
    private val feedback: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
        override fun invoke(value: String) {
        feedback.value = value

    }
}
