/*
 * Holds one guidance clip's start offset, duration, audio location and optional subtitle location.
 */
package com.dalroza.zenora.feature.meditation

data class MeditationGuidanceClip(
    val id: String,
    val startOffsetMs: Long,
    val durationMs: Long,
    val audioUrl: String,
    val subtitleUrl: String?
)
