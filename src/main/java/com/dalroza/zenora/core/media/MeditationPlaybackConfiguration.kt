package com.dalroza.zenora.core.media

/** What a meditation session plays: its length, the looping video, the background music and the timed guidance clips. */
data class MeditationPlaybackConfiguration(
    val durationMs: Long,
    val videoUrl: String?,
    val bgmUrl: String,
    val guidanceClips: List<TimedGuidanceClip>,
)
