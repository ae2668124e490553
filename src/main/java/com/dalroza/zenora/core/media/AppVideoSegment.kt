/*
 * A time range within a video in milliseconds, with a non-negative start strictly before the end.
 */
package com.dalroza.zenora.core.media

data class AppVideoSegment(
    val startMillis: Long,
    val endMillis: Long,
) {
    init {
        require(startMillis >= 0 && endMillis > startMillis)
    }
}
