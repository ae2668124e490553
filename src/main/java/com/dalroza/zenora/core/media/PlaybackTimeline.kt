/*
 * Measures elapsed playback time from the nowMs clock rather than from a player. Time banked at
 * pauses and seeks is kept in accumulatedMs, and the running span is counted from startedAtMs.
 * positionMs adds the two and clamps the sum to 0..durationMs. Until reset sets a duration, that
 * duration is 0, so start does nothing.
 */
package com.dalroza.zenora.core.media

class PlaybackTimeline(private val nowMs: () -> Long) {
    private var durationMs: Long = 0L
    private var accumulatedMs: Long = 0L
    private var startedAtMs: Long? = null

    val positionMs: Long
        get() = (accumulatedMs + (startedAtMs?.let { nowMs() - it }?.coerceAtLeast(0L) ?: 0L))
            .coerceIn(0L, durationMs)

    val isRunning: Boolean
        get() = startedAtMs != null

    fun reset(durationMs: Long) {
        this.durationMs = durationMs.coerceAtLeast(0L)
        accumulatedMs = 0L
        startedAtMs = null
    }

    fun start() {
        // Once the end is reached, start does not restart the clock.
        if (startedAtMs == null && positionMs < durationMs) {
            startedAtMs = nowMs()
        }
    }

    fun pause() {
        if (startedAtMs == null) return
        accumulatedMs = positionMs
        startedAtMs = null
    }

    fun seekTo(positionMs: Long) {
        accumulatedMs = positionMs.coerceIn(0L, durationMs)
        if (startedAtMs != null) {
            // Restarting the clock keeps time run before the seek from adding to the new position.
            startedAtMs = nowMs()
        }
    }
}
