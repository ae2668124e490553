/*
 * Describes the daily wallpaper and builds a thumbnail address by appending a fixed processing
 * query to imageUrl.
 */
package com.dalroza.zenora.feature.today.data

data class HomeWallpaper(
    val code: String,
    val imageUrl: String,
    val element: String
) {
    /**
     * OSS 缩略图地址；原地址已带 x-oss-process 参数时原样返回。
     */
    val thumbnailImageUrl: String
        get() {
            // If processing parameters are already present, none are added a second time.
            if (imageUrl.contains("x-oss-process=")) return imageUrl
            // For example, "a.jpg" gets "?x-oss-process=…" and "a.jpg?v=2" gets
            // "&x-oss-process=…".
            val separator = if (imageUrl.contains('?')) "&" else "?"
            return imageUrl +
                separator +
                "x-oss-process=image/resize,w_800/format,jpg/interlace,1/quality,q_75"
        }
}
