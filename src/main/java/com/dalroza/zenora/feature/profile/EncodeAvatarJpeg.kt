package com.dalroza.zenora.feature.profile

import androidx.compose.ui.geometry.Offset
import com.dalroza.zenora.core.image.AvatarImageProcessor

// The second prepareJpeg parameter keeps its default; the offset is passed as a fraction of the viewport.
internal fun encodeAvatarJpeg(bytes: ByteArray, zoom: Float, offset: Offset, viewportPx: Float): ByteArray {
    // Dividing by viewportPx makes the offset size-independent: 60 px in a 240 px viewport becomes
    // 0.25.
    return AvatarImageProcessor.prepareJpeg(
        bytes,
        zoom = zoom,
        offsetXFraction = offset.x / viewportPx,
        offsetYFraction = offset.y / viewportPx,
    )
}
