/*
 * Builds and reads the intent that reopens MainActivity on a meditation playback, marked by a
 * private action and an id extra. playbackId returns the id only for that action and only when it
 * is not blank. consume strips the action and the extra so the same intent is not handled twice.
 */
package com.dalroza.zenora.core.media

import android.content.Context
import android.content.Intent
import com.dalroza.zenora.MainActivity

object MeditationPlaybackIntents {
    private const val OpenPlayback = "com.dalroza.zenora.meditation.OPEN_PLAYBACK"
    private const val PlaybackId = "meditationPlaybackId"

    fun openPlayback(context: Context, playbackId: String?): Intent =
        Intent(context, MainActivity::class.java)
            .setAction(OpenPlayback)
            .putExtra(PlaybackId, playbackId)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    fun playbackId(intent: Intent?): String? =
        intent
            ?.takeIf { it.action == OpenPlayback }
            ?.getStringExtra(PlaybackId)
            ?.takeIf { it.isNotBlank() }

    fun consume(intent: Intent?) {
        if (intent?.action == OpenPlayback) {
            intent.removeExtra(PlaybackId)
            intent.action = null
        }
    }
}
