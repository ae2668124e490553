package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.media.SrtSubtitleParser
import com.dalroza.zenora.core.media.SubtitleAssetLoader
import com.dalroza.zenora.core.media.SubtitleCue
import kotlinx.coroutines.CoroutineScope

/** Loads an SRT subtitle source and parses it into cues. */
internal fun subtitleTask(source: String): suspend CoroutineScope.() -> List<SubtitleCue> = {
    SrtSubtitleParser.parse(SubtitleAssetLoader.load(source))
}
