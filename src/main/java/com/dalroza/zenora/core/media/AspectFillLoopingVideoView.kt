/*
 * Plays a raw video resource as a background inside Compose, cropped to fill the view. Both public
 * composables pass a configure lambda to BackgroundVideo, which hosts a TextureView-based player,
 * subscribes it to the screen lifecycle and releases it when the view leaves composition. The view
 * builds its MediaPlayer once it has both a resource id and a surface texture, whichever arrives
 * second. Preparation is asynchronous, and the prepared flag gates start, pause and speed calls.
 * Lifecycle events set a shouldPlay flag that the prepared callback also honours, and a per-frame
 * callback enforces the optional segment loop.
 */
package com.dalroza.zenora.core.media

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import androidx.annotation.RawRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.IOException

/**
 * A raw video behind other content, cropped to fill and muted by default.
 * contentScale scales the playback speed (1 is normal). Without onFinished the video loops; with
 * it the video plays once and then calls it.
 */
@Composable
fun LoopingBackgroundVideo(
    videoRes: Int,
    modifier: Modifier = Modifier,
    contentScale: Float = 1f,
    muted: Boolean = true,
    onFinished: (() -> Unit)? = null,
) {
    // Holds the newest callback, so a completion after recomposition calls the current lambda
    // rather than the one captured at creation.
    val latestOnFinished = rememberUpdatedState(onFinished)
    BackgroundVideo(modifier) { view ->
        view.muted = muted
        view.setLooping(onFinished == null)
        view.onCompletion = { latestOnFinished.value?.invoke() }
        view.setPlaybackRate(contentScale)
        // Settings come first because prepare reads loops and muted when it builds the player;
        // repeat calls with the same resource are ignored.
        view.setVideoResource(videoRes)
    }
}

/** Loops only the given segment of a raw video, muted and cropped to fill. */
@Composable
fun SegmentedBackgroundVideo(@RawRes videoRes: Int, segment: AppVideoSegment, modifier: Modifier = Modifier) {
    BackgroundVideo(modifier) { view ->
        view.segment = segment
        view.setVideoResource(videoRes)
    }
}

/** The view follows the screen's lifecycle, and its player is released when it leaves. */
@Composable
private fun BackgroundVideo(modifier: Modifier, update: (AspectFillLoopingVideoView) -> Unit) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The view becomes a lifecycle observer when it is created, so pause and resume reach its
    // player; onRelease undoes both.
    AndroidView(
        factory = { context -> AspectFillLoopingVideoView(context).also(lifecycle::addObserver) },
        modifier = modifier,
        onRelease = { view ->
            lifecycle.removeObserver(view)
            view.release()
        },
        update = update,
    )
}

private class AspectFillLoopingVideoView(context: Context) :
    TextureView(context),
    TextureView.SurfaceTextureListener,
    DefaultLifecycleObserver {
    private var player: MediaPlayer? = null
    /**
     * Zero means no video is chosen, and prepare does nothing until it changes.
     */
    private var videoResource = 0
    /**
     * Reported by the player; while zero, updateTransform does nothing.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Keeps the last lifecycle intent, so a player that finishes preparing after onPause stays
     * paused.
     */
    private var shouldPlay = true
    private var isPrepared = false
    private var playbackRate = 1f
    private var loops = true
    var onCompletion: (() -> Unit)? = null
    var muted = true
    /** When set, only this part of the video plays, over and over. */
    var segment: AppVideoSegment? = null

    /**
     * Runs every frame while a segment is set. For a segment of 2000 to 5000, a position of 5016
     * seeks back to 2000. It stops rescheduling once the segment or the prepared player is gone.
     */
    private val segmentLoop: Runnable = object : Runnable {
        override fun run() {
            val current = segment ?: return
            val active = player?.takeIf { isPrepared } ?: return
            if (active.currentPosition >= current.endMillis) active.seekTo(current.startMillis, MediaPlayer.SEEK_CLOSEST)
            postOnAnimation(this)
        }
    }

    init {
        // Lets content behind the view show through until frames arrive.
        isOpaque = false
        surfaceTextureListener = this
    }

    fun setVideoResource(resource: Int) {
        if (videoResource == resource) return
        videoResource = resource
        // A new resource discards the old player. A replacement is built now if the surface
        // exists, otherwise in onSurfaceTextureAvailable.
        release()
        if (isAvailable) prepare(surfaceTexture)
    }

    fun setPlaybackRate(rate: Float) {
        // Clamped, so 3 becomes 2 and 0.1 becomes 0.25; before preparation the value is only
        // stored, and the prepared callback applies it.
        playbackRate = rate.coerceIn(0.25f, 2f)
        if (isPrepared) player?.apply { playbackParams = playbackParams.setSpeed(playbackRate) }
    }

    fun setLooping(value: Boolean) {
        loops = value
        player?.isLooping = value
    }

    override fun onResume(owner: LifecycleOwner) {
        shouldPlay = true
        if (isPrepared) player?.start()
    }

    override fun onPause(owner: LifecycleOwner) {
        shouldPlay = false
        if (isPrepared) player?.pause()
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) = prepare(surfaceTexture)
    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) = updateTransform(width, height)
    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean { release(); return true }
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit

    fun release() {
        removeCallbacks(segmentLoop)
        player?.apply { setSurface(null); reset(); release() }
        player = null
        // Clearing the flag and the player lets a later prepare build a new one.
        isPrepared = false
    }

    private fun prepare(surfaceTexture: SurfaceTexture?) {
        // Prevents a second player when both setVideoResource and the surface callback reach here.
        if (videoResource == 0 || surfaceTexture == null || player != null) return
        val created = MediaPlayer()
        // Stored before setup so that a failure below can tear it down through release.
        player = created
        try {
            resources.openRawResourceFd(videoResource).use {
                created.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            val surface = Surface(surfaceTexture)
            created.setSurface(surface)
            surface.release()
            created.isLooping = loops
            // Playback is muted unless the caller asks for sound.
            if (muted) created.setVolume(0f, 0f)
            created.setOnVideoSizeChangedListener { _, width, height ->
                videoWidth = width
                videoHeight = height
                // Uses the view's own size, because width and height in this lambda are the
                // video's.
                updateTransform(this.width, this.height)
            }
            created.setOnPreparedListener {
                isPrepared = true
                // Applies any rate change made before preparation finished.
                it.playbackParams = it.playbackParams.setSpeed(playbackRate)
                segment?.let { part ->
                    it.seekTo(part.startMillis, MediaPlayer.SEEK_CLOSEST)
                    postOnAnimation(segmentLoop)
                }
                if (shouldPlay) it.start()
            }
            created.setOnCompletionListener { onCompletion?.invoke() }
            // Returning true marks the error as handled, so the completion listener is not called
            // for it.
            created.setOnErrorListener { _, _, _ -> release(); true }
            created.prepareAsync()
        } catch (_: IOException) {
            release()
        } catch (_: RuntimeException) {
            release()
        }
    }

    private fun updateTransform(viewWidth: Int, viewHeight: Int) {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) return
        // The larger ratio makes the video cover the view and crops the overflow. For a 1080x1920
        // view and a 1920x1080 video, the ratios are 0.5625 and 1.778, so the scale is 1.778. That
        // gives factors of about 3.16 in x and 1.0 in y.
        val scale = maxOf(viewWidth.toFloat() / videoWidth, viewHeight.toFloat() / videoHeight)
        val scaledWidth = videoWidth * scale / viewWidth
        val scaledHeight = videoHeight * scale / viewHeight
        setTransform(Matrix().apply {
            // TextureView stretches frames to the view, so the factors are relative to the view
            // size; pivoting at the centre crops both sides equally.
            setScale(scaledWidth, scaledHeight, viewWidth / 2f, viewHeight / 2f)
        })
    }
}
