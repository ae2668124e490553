package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.media.SubtitleCue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

// Loads the primary duration, the clip durations and the clip subtitles in parallel.
// Returns null when any subtitle track fails to load; clips whose duration is
// unknown are left out of the duration map.
internal suspend fun CoroutineScope.preloadResult(
    arranged: MeditationArrangedSession,
): Triple<Map<String, List<SubtitleCue>>, Long?, Map<String, Long>>? {
    // Every task is started before the first await, so all loads run concurrently on the IO
    // dispatcher.
    val primaryAsync = async(Dispatchers.IO, block = primaryDurationTask(arranged))
    val clipDurationAsyncs = arranged.guidanceClips.associate { clip ->
        clip.id to async(Dispatchers.IO, block = clipDurationTask(clip))
    }
    val subtitleTasks = arranged.guidanceClips
        .mapNotNull { clip -> clip.subtitleUrl?.let { clip.id to async(Dispatchers.IO, block = subtitleTask(it)) } }
    // Subtitles are awaited first; any thrown error returns null before the durations are awaited.
    val subtitles = try {
        subtitleTasks.associate { (id, task) -> id to task.await() }
    } catch (e: Throwable) {
        return null
    }
    val primaryDuration = primaryAsync.await()
    val clipDurations = clipDurationAsyncs.mapNotNull { (id, task) -> task.await()?.let { id to it } }.toMap()
    return Triple(subtitles, primaryDuration, clipDurations)
}
