/*
 * Holds one path stage's node point and the position and width of its text.
 */
package com.dalroza.zenora.feature.onboarding

internal data class PathStageLayout(
    val nodeX: Float,
    val nodeY: Float,
    val textX: Float,
    val textY: Float,
    val textWidth: Float,
)
