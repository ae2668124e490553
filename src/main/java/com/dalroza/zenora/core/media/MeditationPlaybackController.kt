/*
 * Drives one muted ExoPlayer that loops a single video, with calls to prepare, play, pause, seek
 * and release it. prepareVisual reloads only when the URL changes or the player has no media;
 * otherwise it just updates playWhenReady. A seek asked for before the duration is known is kept,
 * and the listener replays it once the player reaches STATE_READY. After an error the player is
 * emptied and the remembered URL cleared, so the next prepareVisual loads that URL afresh.
 */
package com.dalroza.zenora.core.media

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Muted, looping video-only player.
 * [playWhenReady] starts video playback when true.
 */
class MeditationPlaybackController(context: Context) {
    val videoPlayer: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build().apply {
        volume = 0f
        repeatMode = Player.REPEAT_MODE_ALL
    }

    /**
     * Last loaded URL; null means the next prepareVisual must load its URL.
     */
    private var preparedVideoUrl: String? = null
    private var pendingSeekPositionMs: Long? = null

    var onVideoFirstFrameRendered: (() -> Unit)? = null

    init {
        videoPlayer.addListener(
            object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    onVideoFirstFrameRendered?.invoke()
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState != Player.STATE_READY) return
                    pendingSeekPositionMs?.let { seekVisual(it) }
                }

                override fun onPlayerError(error: PlaybackException) {
                    videoPlayer.stop()
                    videoPlayer.clearMediaItems()
                    preparedVideoUrl = null
                }
            },
        )
    }

    fun prepareVisual(configuration: MeditationPlaybackConfiguration, playWhenReady: Boolean = true) {
        val url = configuration.videoUrl
        if (url != null) {
            if (preparedVideoUrl == url && videoPlayer.mediaItemCount > 0) {
                videoPlayer.playWhenReady = playWhenReady
                return
            }
            preparedVideoUrl = url
            videoPlayer.setMediaItem(MediaItem.fromUri(url))
            videoPlayer.prepare()
            videoPlayer.playWhenReady = playWhenReady
        } else {
            preparedVideoUrl = null
            // A null URL leaves the player empty, so playVisual and seekVisual then do nothing.
            videoPlayer.clearMediaItems()
        }
    }

    fun playVisual() {
        if (videoPlayer.mediaItemCount > 0) videoPlayer.play()
    }

    fun pauseVisual() {
        videoPlayer.pause()
    }

    fun seekVisual(positionMs: Long) {
        if (videoPlayer.mediaItemCount == 0) return
        val duration = videoPlayer.duration
            .takeIf { it > 0L && it != C.TIME_UNSET }
        if (duration == null) {
            pendingSeekPositionMs = positionMs
            return
        }
        pendingSeekPositionMs = null
        // Negative positions become 0, and the rest wraps by duration to match looping, e.g.
        // 95,000 ms in a 30,000 ms video seeks to 5,000 ms.
        videoPlayer.seekTo(positionMs.coerceAtLeast(0L) % duration)
    }

    fun release() {
        onVideoFirstFrameRendered = null
        preparedVideoUrl = null
        pendingSeekPositionMs = null
        videoPlayer.release()
    }
}
