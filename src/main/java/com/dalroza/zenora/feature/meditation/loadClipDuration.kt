package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.media.MediaAssetDurationLoader
import kotlinx.coroutines.CoroutineScope

/** Loads the duration of a guidance clip's audio; yields null if loading fails. */
internal fun clipDurationTask(clip: MeditationGuidanceClip): suspend CoroutineScope.() -> Long? = {
    runCatching { MediaAssetDurationLoader.load(clip.audioUrl) }.getOrNull()
}
