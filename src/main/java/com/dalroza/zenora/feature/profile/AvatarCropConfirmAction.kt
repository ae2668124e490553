/*
 * Hands the avatar crop's current zoom, pan offset and viewport size in pixels to the confirm
 * callback.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class AvatarCropConfirmAction(
    private val onConfirm: (Float, Offset, Float) -> Unit,
    private val viewportPx: Float,
    private val zoom: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : () -> Unit {
    override fun invoke() {
        // Both states are read when the action runs, so the latest gesture values are sent.
        onConfirm(zoom.value, offset.value, viewportPx)
    }
}
