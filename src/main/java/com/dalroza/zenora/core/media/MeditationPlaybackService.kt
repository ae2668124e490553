/*
 * Plays a session's audio from a foreground service through a static handoff. The companion's
 * start stores the session in pendingRequest, publishes the shared state at once and sends an
 * intent, and onStartCommand takes the request and calls begin. begin builds a looping music
 * player and a guidance player and sets the PlaybackTimeline to the session's length and start
 * position. applyPlaying starts or pauses the timeline, both players and the tick together. Each
 * tick runs update, which reads the timeline, switches guidance clips, publishes position and
 * subtitle, and stops the service at the end.
 */
package com.dalroza.zenora.core.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.dalroza.zenora.R

/**
 * Foreground service that plays a meditation's sound while the app may be in the background: the
 * background music loops, and each guidance clip plays from its place on the session's timeline.
 * The timeline's clock drives the position, the subtitle shown and the end of the session; all of
 * it is published in MeditationBackgroundPlaybackState. The notification reopens the player.
 */
class MeditationPlaybackService : Service() {
    /**
     * Held in pendingRequest from start until the next start command takes it; title and subtitle
     * only feed the notification.
     */
    private class Request(
        val title: String,
        val subtitle: String,
        val configuration: MeditationPlaybackConfiguration,
        val sessionId: String,
        val startPositionMs: Long,
    )

    private val state = MeditationBackgroundPlaybackState
    private val handler = Handler(Looper.getMainLooper())
    private val timeline = PlaybackTimeline(SystemClock::elapsedRealtime)
    private var request: Request? = null
    private var musicPlayer: ExoPlayer? = null
    private var guidancePlayer: ExoPlayer? = null
    /**
     * The clip last loaded into guidancePlayer; update compares the clip it finds with this one,
     * so a clip is loaded and prepared once when the position enters it, not on every tick.
     */
    private var currentClip: TimedGuidanceClip? = null
    /**
     * Reschedules itself only while the timeline runs; after a pause, the run made by applyPlaying
     * publishes the paused position once and the chain ends.
     */
    private val tick = object : Runnable {
        override fun run() {
            update()
            if (timeline.isRunning) handler.postDelayed(this, TICK_MS)
        }
    }
    /**
     * Both players share this listener: an error in either one marks the session failed and pauses
     * the timeline and both players, while the service and its notification stay.
     */
    private val errorListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            state.failed = true
            applyPlaying(false)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The request is cleared before begin, so a repeated start intent finds nothing and
            // does not restart the session.
            ActionStart -> pendingRequest?.let {
                pendingRequest = null
                begin(it)
            }
            ActionSetPlaying -> applyPlaying(intent.getBooleanExtra(ExtraPlaying, false))
        }
        // A command for a session that is gone leaves nothing to play.
        if (request == null) stopSelf(startId)
        // The session lives only in memory, so a service recreated by the system after the process
        // died would have nothing to play.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        release()
        // A session started after this one was stopped owns the state; leave it to that session.
        if (pendingRequest == null) {
            state.active = false
            state.playWhenReady = false
        }
        super.onDestroy()
    }

    private fun begin(next: Request) {
        release()
        request = next
        // This is called before the players are built, since a service started with
        // startForegroundService has to enter the foreground soon after starting.
        ServiceCompat.startForeground(this, NotificationId, notification(next), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        // Only the music player handles audio focus; if both requested it, each would take focus
        // from the other.
        musicPlayer = player(handleAudioFocus = true).apply {
            repeatMode = Player.REPEAT_MODE_ALL
            setMediaItem(MediaItem.fromUri(next.configuration.bgmUrl))
            prepare()
        }
        guidancePlayer = player(handleAudioFocus = false)
        timeline.reset(next.configuration.durationMs)
        timeline.seekTo(next.startPositionMs)
        // This reads the shared flag, not a request field: start wrote it, and a setPlaying that
        // came before this command has already changed it.
        applyPlaying(state.playWhenReady)
    }

    private fun player(handleAudioFocus: Boolean): ExoPlayer = ExoPlayer.Builder(this).build().apply {
        setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
            handleAudioFocus,
        )
        addListener(errorListener)
    }

    /**
     * Removing the posted tick before running it keeps a single tick chain alive, so repeated
     * calls never speed up the updates; the direct run publishes the new state at once.
     */
    private fun applyPlaying(playing: Boolean) {
        state.playWhenReady = playing
        handler.removeCallbacks(tick)
        if (playing) timeline.start() else timeline.pause()
        musicPlayer?.playWhenReady = playing
        guidancePlayer?.playWhenReady = playing
        tick.run()
    }

    /** Publishes the position and subtitle, starts the clip that the position has reached, and ends the session at its end. */
    private fun update() {
        val configuration = request?.configuration ?: return
        val positionMs = timeline.positionMs
        state.positionMs = positionMs
        // The range is half-open and the last matching clip wins when clips overlap. Example: a
        // clip at 60000 lasting 30000 covers 60000 through 89999, and at 90000 it no longer
        // matches.
        val clip = configuration.guidanceClips.lastOrNull {
            positionMs >= it.startOffsetMs && positionMs < it.startOffsetMs + it.durationMs
        }
        if (clip != currentClip) {
            currentClip = clip
            guidancePlayer?.apply {
                if (clip == null) {
                    clearMediaItems()
                } else {
                    // Playback starts inside the clip when the position is past its start: at
                    // 75000 in a clip starting at 60000, it begins 15000 ms in.
                    setMediaItem(MediaItem.fromUri(clip.audioUrl), positionMs - clip.startOffsetMs)
                    prepare()
                }
            }
        }
        val clipPositionMs = positionMs - (clip?.startOffsetMs ?: 0L)
        state.subtitleText = clip?.subtitles?.firstOrNull { clipPositionMs >= it.startMs && clipPositionMs < it.endMs }?.text.orEmpty()
        if (positionMs >= configuration.durationMs && !state.completed) {
            // The flag is set before applyPlaying, whose direct tick run calls update again; it
            // keeps that nested call from ending the session a second time.
            state.completed = true
            applyPlaying(false)
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun release() {
        handler.removeCallbacks(tick)
        musicPlayer?.release()
        guidancePlayer?.release()
        musicPlayer = null
        guidancePlayer = null
        currentClip = null
        request = null
    }

    private fun notification(request: Request): Notification {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannel(ChannelId, getString(R.string.meditation_notification_channel), NotificationManager.IMPORTANCE_LOW),
        )
        val openPlayer = PendingIntent.getActivity(
            this,
            0,
            MeditationPlaybackIntents.openPlayback(this, request.sessionId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(this, ChannelId)
            .setSmallIcon(R.drawable.ic_meditation_notification)
            .setContentTitle(request.title)
            .setContentText(request.subtitle)
            .setContentIntent(openPlayer)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setOngoing(true)
            .setSilent(true)
            .build()
    }

    companion object {
        private const val ChannelId = "meditation_playback"
        private const val NotificationId = 4401
        private const val ActionStart = "com.dalroza.zenora.meditation.START"
        private const val ActionSetPlaying = "com.dalroza.zenora.meditation.SET_PLAYING"
        private const val ExtraPlaying = "playing"
        private const val TICK_MS = 200L

        /** The session the next start command plays; its configuration doesn't fit in an intent. */
        @Volatile
        private var pendingRequest: Request? = null

        /**
         * The state is published at once, so the screen never reads the previous session's end
         * before the service has taken the command. imageUrl is not shown: the notification has no
         * artwork.
         */
        fun start(
            context: Context,
            title: String,
            subtitle: String,
            imageUrl: String?,
            configuration: MeditationPlaybackConfiguration,
            sessionId: String,
            startPositionMs: Long,
            playWhenReady: Boolean,
        ) {
            // This overwrites any request the service has not taken yet; when two starts come
            // quickly, the first command to run plays the later session and the second finds
            // nothing.
            pendingRequest = Request(title, subtitle, configuration, sessionId, startPositionMs)
            MeditationBackgroundPlaybackState.apply {
                active = true
                playbackId = sessionId
                this.playWhenReady = playWhenReady
                positionMs = startPositionMs
                durationMs = configuration.durationMs
                subtitleText = ""
                completed = false
                failed = false
                seekRevision += 1
            }
            ContextCompat.startForegroundService(context, serviceIntent(context).setAction(ActionStart))
        }

        fun setPlaying(context: Context, playing: Boolean) {
            // The call is ignored when no session is active, so it never starts the service with
            // nothing to play; the flag is written at once so readers see it before the command
            // runs.
            if (!MeditationBackgroundPlaybackState.active) return
            MeditationBackgroundPlaybackState.playWhenReady = playing
            context.startService(serviceIntent(context).setAction(ActionSetPlaying).putExtra(ExtraPlaying, playing))
        }

        fun stop(context: Context) {
            pendingRequest = null
            MeditationBackgroundPlaybackState.active = false
            MeditationBackgroundPlaybackState.playWhenReady = false
            context.stopService(serviceIntent(context))
        }

        private fun serviceIntent(context: Context) = Intent(context, MeditationPlaybackService::class.java)
    }
}
