package com.dalroza.zenora.core.media

/**
 * What the playback service is doing, written by the service on the main thread and read by the
 * player screen and the playback session store. playbackId is the session id the service was
 * started with; seekRevision counts the jumps of the position that normal progress doesn't explain.
 */
object MeditationBackgroundPlaybackState {
    @Volatile var active = false
        internal set
    @Volatile var playbackId: String? = null
        internal set
    @Volatile var playWhenReady = false
        internal set
    @Volatile var positionMs = 0L
        internal set
    @Volatile var durationMs = 0L
        internal set
    @Volatile var subtitleText = ""
        internal set
    @Volatile var completed = false
        internal set
    @Volatile var failed = false
        internal set
    @Volatile var seekRevision = 0
        internal set
}
