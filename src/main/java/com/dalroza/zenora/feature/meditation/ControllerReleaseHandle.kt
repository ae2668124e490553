package com.dalroza.zenora.feature.meditation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.dalroza.zenora.core.media.MeditationPlaybackController

/** Releases the playback controller when the effect leaves the composition. */
internal fun DisposableEffectScope.releaseOnDispose(controller: MeditationPlaybackController): DisposableEffectResult =
    onDispose { controller.release() }
