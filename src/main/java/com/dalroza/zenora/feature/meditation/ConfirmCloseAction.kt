/*
 * Finishes a session once the user confirms closing: reads the controller's current progress, logs
 * the exit, pauses playback, clears both confirmation flags, copies progress into UI state, and
 * gives the hosting activity a RESULT_OK intent with progress, elapsed and duration before calling
 * onClose.
 */
package com.dalroza.zenora.feature.meditation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.media.MeditationPlaybackController
import kotlin.math.roundToInt

internal fun confirmClose(
    analyticsFlowId: String,
    context: Context,
    controller: MeditationPlaybackController,
    onClose: () -> Unit,
    progress: MutableFloatState,
    exitConfirmationVisible: MutableState<Boolean>,
    resumeAfterExitCancel: MutableState<Boolean>,
) {
    val runtimeProgress = controller.state.value.progress
    // Elapsed seconds are progress times total duration, truncated toward zero; e.g. 0.25 of 600 s
    // gives 150.
    val elapsed = (runtimeProgress.progress.toDouble() * runtimeProgress.totalDurationSeconds).toLong()
    trackMeditationPlaybackExit(
        flowId = analyticsFlowId,
        elapsed = elapsed,
        progress = runtimeProgress.progress,
        totalDurationSeconds = runtimeProgress.totalDurationSeconds,
    )
    controller.pause()
    exitConfirmationVisible.value = false
    // Cleared so a later dismissCloseConfirmation call finds no pending resume and does not
    // restart playback.
    resumeAfterExitCancel.value = false
    progress.value = runtimeProgress.progress
    context.findActivity()?.let { activity ->
        activity.setResult(
            Activity.RESULT_OK,
            Intent().apply {
                // Progress is sent in permille, rounded; e.g. 0.4567 becomes 457.
                putExtra(MeditationPlaybackExtras.ResultProgressPermille, (runtimeProgress.progress * 1_000f).roundToInt())
                putExtra(MeditationPlaybackExtras.ResultElapsedSeconds, elapsed)
                putExtra(MeditationPlaybackExtras.ResultDurationSeconds, runtimeProgress.totalDurationSeconds)
            },
        )
    }
    onClose()
}
