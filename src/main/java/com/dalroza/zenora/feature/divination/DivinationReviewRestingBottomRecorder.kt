/*
 * Builds a callback that records the editor's resting bottom position in the window, using 0f to
 * mean "not yet recorded".
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableFloatState

internal fun DivinationReviewRestingBottomRecorder(
    restingEditorBottomInWindow: MutableFloatState,
): (Float) -> Unit =
    {
        // Only the first measured position is kept.
        if (restingEditorBottomInWindow.floatValue == 0f) {
            // A measured value of exactly 0f leaves that marker in place, so a later call can
            // still overwrite it.
            restingEditorBottomInWindow.floatValue = it
        }
    }
