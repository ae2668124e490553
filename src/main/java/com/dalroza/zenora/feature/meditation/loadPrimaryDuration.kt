package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.media.MediaAssetDurationLoader
import kotlinx.coroutines.CoroutineScope

/** Loads the duration of the session's background music; yields null if loading fails. */
internal fun primaryDurationTask(arranged: MeditationArrangedSession): suspend CoroutineScope.() -> Long? = {
    runCatching { MediaAssetDurationLoader.load(arranged.bgmUrl) }.getOrNull()
}
