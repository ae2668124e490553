/*
 * Keeps at most one playback entry in memory, pairing an arranged meditation session and its
 * configuration with a fresh random id. begin replaces any earlier entry, clear drops it, and
 * resumable and forSession hand it back only while the shared background playback state reports
 * that same id as active and not completed.
 */
package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.media.MeditationBackgroundPlaybackState
import com.dalroza.zenora.core.media.MeditationPlaybackConfiguration
import java.util.UUID

internal object MeditationPlaybackSessionStore {
    data class Entry(
        val id: String,
        val session: MeditationArrangedSession,
        val configuration: MeditationPlaybackConfiguration
    )

    /**
     * Volatile so an entry written by begin or clear is seen by readers on other threads.
     */
    @Volatile
    private var current: Entry? = null

    fun begin(
        session: MeditationArrangedSession,
        configuration: MeditationPlaybackConfiguration
    ): Entry {
        val entry = Entry(
            id = UUID.randomUUID().toString(),
            session = session,
            configuration = configuration
        )
        current = entry
        return entry
    }

    // Returns the current entry only while background playback for it is still running.
    fun resumable(playbackId: String? = null): Entry? {
        val entry = current ?: return null
        val state = MeditationBackgroundPlaybackState
        // A null playbackId skips only the caller's id check; the background state must still
        // match the stored id.
        if (
            state.active &&
            !state.completed &&
            state.playbackId == entry.id &&
            (playbackId == null || playbackId == entry.id)
        ) {
            return entry
        }
        return null
    }

    fun forSession(session: MeditationArrangedSession?): Entry? {
        val entry = resumable() ?: return null
        // A null session never matches, even when a resumable entry exists.
        return entry.takeIf { session != null && it.session == session }
    }

    fun clear() {
        current = null
    }
}
