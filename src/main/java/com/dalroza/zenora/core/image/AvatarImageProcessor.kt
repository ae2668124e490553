/*
 * Turns encoded image bytes into a square JPEG avatar at quality 88. It crops a square whose side
 * is the shorter edge divided by zoom, shifts that square by the offset fractions, and scales it
 * down only when it is larger than maximumSide. All intermediate bitmaps are recycled once the
 * bytes are produced.
 */
package com.dalroza.zenora.core.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import kotlin.math.min

object AvatarImageProcessor {
    fun prepareJpeg(
        data: ByteArray,
        maximumSide: Int = 512,
        zoom: Float = 1f,
        offsetXFraction: Float = 0f,
        offsetYFraction: Float = 0f,
    ): ByteArray {
        require(data.isNotEmpty())
        require(maximumSide > 0)
        require(zoom >= 1f)
        val source = requireNotNull(BitmapFactory.decodeByteArray(data, 0, data.size))
        // For example, a 1000x800 image at zoom 2 gives a 400-pixel side.
        val visibleSide = (min(source.width, source.height) / zoom).toInt().coerceAtLeast(1)
        // Offsets are clamped to ±0.5 of the visible side, and positive values move the crop left
        // or up. With offsetX 0.5: centerX = 500 - 200 = 300.
        val centerX = source.width / 2f - offsetXFraction.coerceIn(-0.5f, 0.5f) * visibleSide
        val centerY = source.height / 2f - offsetYFraction.coerceIn(-0.5f, 0.5f) * visibleSide
        // Continuing that example, left = 300 - 200 = 100, kept within 0..600 so the crop stays
        // inside the source.
        val left = (centerX - visibleSide / 2f).toInt().coerceIn(0, source.width - visibleSide)
        val top = (centerY - visibleSide / 2f).toInt().coerceIn(0, source.height - visibleSide)
        val cropped = Bitmap.createBitmap(source, left, top, visibleSide, visibleSide)
        val square = if (visibleSide > maximumSide) {
            Bitmap.createScaledBitmap(cropped, maximumSide, maximumSide, true)
        } else {
            cropped
        }
        return ByteArrayOutputStream().use { output ->
            check(square.compress(Bitmap.CompressFormat.JPEG, 88, output))
            output.toByteArray()
        }.also {
            // Only distinct bitmaps are recycled, since createBitmap may hand back its input
            // unchanged.
            if (square !== cropped) square.recycle()
            if (cropped !== source) cropped.recycle()
            source.recycle()
        }
    }
}
