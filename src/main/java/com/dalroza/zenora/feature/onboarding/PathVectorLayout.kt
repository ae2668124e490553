/*
 * Places one drawable, given by its integer resource id, at a position and size.
 */
package com.dalroza.zenora.feature.onboarding

internal data class PathVectorLayout(
    val resource: Int,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
)
