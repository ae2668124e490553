package com.dalroza.zenora.feature.meditation

import androidx.compose.runtime.MutableState

/** Returns a callback that marks the video frame as ready. */
internal fun videoFrameReadyCallback(
    isVideoFrameReady: MutableState<Boolean>,
): () -> Unit = { isVideoFrameReady.value = true }
