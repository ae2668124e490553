/*
 * Closes the exit confirmation without leaving: hides the dialog, marks the activity result as
 * RESULT_CANCELED, and restarts playback only if resumeAfterExitCancel was set.
 */
package com.dalroza.zenora.feature.meditation

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.media.MeditationPlaybackController

internal fun dismissCloseConfirmation(
    context: Context,
    controller: MeditationPlaybackController,
    exitConfirmationVisible: MutableState<Boolean>,
    resumeAfterExitCancel: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
) {
    exitConfirmationVisible.value = false
    // Read before clearing so the resume request is used at most once.
    val shouldResume = resumeAfterExitCancel.value
    resumeAfterExitCancel.value = false
    context.findActivity()?.setResult(Activity.RESULT_CANCELED)
    if (shouldResume) {
        isPlaying.value = true
        controller.play()
    }
}
