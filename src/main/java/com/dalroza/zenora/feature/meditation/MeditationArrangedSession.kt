/*
 * Holds one arranged meditation session; bgmUrl is required, while summary, recordId and visual
 * URLs may be null.
 */
package com.dalroza.zenora.feature.meditation

data class MeditationArrangedSession(
    val title: String,
    val subtitle: String,
    val durationMs: Long,
    val summary: String?,
    val recordId: Long?,
    val videoUrl: String?,
    val posterUrl: String?,
    val videoFirstFrameUrl: String?,
    val bgmUrl: String,
    val guidanceClips: List<MeditationGuidanceClip>,
)
