package com.dalroza.zenora.core.media

/** A guidance audio clip with its subtitles, placed on the playback timeline. */
data class TimedGuidanceClip(
    val id: String,
    /** Offset within the full timeline, in milliseconds. */
    val startOffsetMs: Long,
    val durationMs: Long,
    val audioUrl: String,
    val subtitles: List<SubtitleCue> = emptyList()
)
