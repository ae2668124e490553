/*
 * Drives a full-screen meditation player in which a background playback service plays the audio
 * and an on-screen video only mirrors it. Effects keyed on the session either restore a run
 * already held in MeditationPlaybackSessionStore or reset local state. For a new run they preload
 * data into a playback configuration, then start the service once the first image has shown and
 * the screen is in the foreground. A 250 ms polling loop copies position, subtitles, play state,
 * seeks, failure and completion from MeditationBackgroundPlaybackState into Compose state and
 * keeps the video in step. Closing goes through requestCloseConfirmation, and then
 * dismissCloseConfirmation or confirmClose.
 */
package com.dalroza.zenora.feature.meditation

import android.content.Context
import android.view.LayoutInflater
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.ui.PlayerView
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.media.MeditationBackgroundPlaybackState
import com.dalroza.zenora.core.media.MeditationPlaybackConfiguration
import com.dalroza.zenora.core.media.MeditationPlaybackController
import com.dalroza.zenora.core.media.MeditationPlaybackService
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.zenoraSerif
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.coroutineScope
import java.util.UUID

@Composable
fun MeditationPlayerScreen(
    session: MeditationArrangedSession?,
    isLoading: Boolean,
    errorMessage: String?,
    onRetry: () -> Unit,
    onClose: () -> Unit,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The controller lives as long as this composition and owns only the on-screen video; the
    // audio belongs to MeditationPlaybackService.
    val playerController = remember { MeditationPlaybackController(context) }
    // Seeded from the current lifecycle state so that the start gate below is correct before the
    // first ON_START or ON_STOP event arrives.
    var isScreenForeground by remember { mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    var completionRate by remember { mutableFloatStateOf(0f) }
    var isPlaying by remember { mutableStateOf(false) }
    var isFirstFrameVisible by remember { mutableStateOf(false) }
    var isFirstAssetVisible by remember { mutableStateOf(false) }
    var preparedConfiguration by remember { mutableStateOf<MeditationPlaybackConfiguration?>(null) }
    var subtitleText by remember { mutableStateOf("") }
    var isCompleted by remember { mutableStateOf(false) }
    var playbackStarted by remember { mutableStateOf(false) }
    var hasAudioError by remember { mutableStateOf(false) }
    // Starts at the shared revision so that seeks made before this screen existed are not replayed
    // onto the video.
    var appliedSeekRevision by remember { mutableStateOf(MeditationBackgroundPlaybackState.seekRevision) }
    // Bumping this restarts the preload effect, which is keyed on it; the audio-error retry does
    // this.
    var preloadRetryToken by remember { mutableStateOf(0) }
    var isExitConfirmationVisible by remember { mutableStateOf(false) }
    // Holds whether audio was playing when the exit dialog opened, so that cancelling the dialog
    // resumes only a run the dialog itself paused.
    var shouldResumeAfterExitCancel by remember { mutableStateOf(false) }
    var isPlaybackIconVisible by remember { mutableStateOf(false) }
    // Text shown in the error banner when hasAudioError is set and the caller passes no
    // errorMessage of its own.
    val audioErrorMessage = stringResource(R.string.auth_error_unknown)
    // Keyed on recordId, so every analytics event for one record shares an id; with no recordId a
    // random UUID is made and kept until recordId changes.
    val analyticsFlowId = remember(session?.recordId) {
        session?.recordId?.toString() ?: UUID.randomUUID().toString()
    }

    // The first-frame callback makes the PlayerView opaque. It is cleared on dispose so the
    // controller does not write into state that is gone, and the video player is released there.
    DisposableEffect(playerController) {
        playerController.onVideoFirstFrameRendered = {
            isFirstFrameVisible = true
        }
        onDispose {
            playerController.onVideoFirstFrameRendered = null
            playerController.release()
        }
    }

    // Pauses the video when the screen stops and, on restart, jumps it to the service's current
    // position, resuming it only if the service is still set to play.
    DisposableEffect(lifecycleOwner, playerController) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    isScreenForeground = false
                    // Hides the PlayerView, so after a return the still image shows until the
                    // controller reports a freshly rendered frame.
                    isFirstFrameVisible = false
                    playerController.pauseVisual()
                }

                Lifecycle.Event.ON_START -> {
                    isScreenForeground = true
                    isFirstFrameVisible = false
                    playerController.seekVisual(MeditationBackgroundPlaybackState.positionMs)
                    if (MeditationBackgroundPlaybackState.playWhenReady) {
                        playerController.playVisual()
                    }
                    // Taken from the service and not from the local flag, because the audio may
                    // have been paused or resumed from elsewhere while the screen was stopped.
                    isPlaying = MeditationBackgroundPlaybackState.playWhenReady
                }

                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Restores a run when the store already holds one for this session, for example when the
    // screen is rebuilt while audio keeps playing; otherwise it clears all per-run state.
    LaunchedEffect(session) {
        val currentSession = session
        val existingConfiguration = MeditationPlaybackSessionStore.forSession(currentSession)
        if (existingConfiguration != null) {
            preparedConfiguration = existingConfiguration.configuration
            playbackStarted = true
            hasAudioError = MeditationBackgroundPlaybackState.failed
            isPlaying = MeditationBackgroundPlaybackState.playWhenReady
            // Example: position 30_000 ms and duration 120_000 ms give 0.25; a duration of 0 gives
            // 0, which avoids a division by zero.
            completionRate = if (MeditationBackgroundPlaybackState.durationMs > 0L) {
                (
                    MeditationBackgroundPlaybackState.positionMs.toFloat() /
                        MeditationBackgroundPlaybackState.durationMs.toFloat()
                    ).coerceIn(0f, 1f)
            } else {
                0f
            }
            subtitleText = MeditationBackgroundPlaybackState.subtitleText
            // Autoplay is requested only when the screen is visible and the service is playing;
            // the seek that follows aligns the video with the audio position.
            playerController.prepareVisual(
                existingConfiguration.configuration,
                isScreenForeground && isPlaying
            )
            playerController.seekVisual(MeditationBackgroundPlaybackState.positionMs)
        } else {
            // No run is stored for this session, so any audio still playing in the service belongs
            // to another session and is stopped.
            MeditationPlaybackService.stop(context)
            isCompleted = false
            completionRate = 0f
            isFirstFrameVisible = false
            // Elvis binds tighter than ==, so this is true only when both URLs are null, or when
            // there is no session; with no image to load, nothing else would open the start gate.
            isFirstAssetVisible = currentSession?.videoFirstFrameUrl ?: currentSession?.posterUrl == null
            playbackStarted = false
            preparedConfiguration = null
            hasAudioError = false
            subtitleText = ""
            // Adopts the current revision so that a stale seek from the stopped run is not applied
            // to the new video.
            appliedSeekRevision = MeditationBackgroundPlaybackState.seekRevision
        }
    }

    // Skips work when the restore path above already has a configuration; otherwise it builds one
    // from the preloaded data.
    LaunchedEffect(session, preloadRetryToken) {
        val currentSession = session ?: return@LaunchedEffect
        if (MeditationPlaybackSessionStore.forSession(currentSession) != null) {
            return@LaunchedEffect
        }

        // Loads the subtitles, the music's length and the clips' lengths in parallel; null when a
        // subtitle track fails.
        val preloadResult = coroutineScope { this.preloadResult(currentSession) }

        // The configuration stays null here, so the start effect never fires; only the retry in
        // the error banner can restart the preload.
        if (preloadResult == null) {
            hasAudioError = true
            return@LaunchedEffect
        }

        // The three preloaded values are passed in Triple order: first, second, then third.
        preparedConfiguration = currentSession.toPlaybackConfiguration(
            preloadResult.first,
            preloadResult.second,
            preloadResult.third
        )
    }

    // The start gate requires a configuration, a shown first image, a foreground screen and no
    // earlier start; re-runs caused by key changes fall through once playbackStarted is set.
    LaunchedEffect(session, preparedConfiguration, isFirstAssetVisible, isScreenForeground) {
        val currentSession = session ?: return@LaunchedEffect
        val configuration = preparedConfiguration ?: return@LaunchedEffect
        if (isFirstAssetVisible && isScreenForeground && !playbackStarted) {
            // Set before any other work, so that a later re-run of this effect cannot start the
            // service a second time.
            playbackStarted = true
            AnalyticsService.log(
                AnalyticsService.Event.MeditationStarted,
                mapOf(
                    AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(analyticsFlowId),
                    AnalyticsService.Parameter.DurationSeconds to AnalyticsService.Value.Integer(
                        value = (configuration.durationMs / 1_000L).coerceAtLeast(0L)
                    )
                )
            )
            playerController.prepareVisual(configuration, true)
            // Records the run so that forSession finds it when the screen is rebuilt; the entry's
            // id is passed to the service as its session id.
            val entry = MeditationPlaybackSessionStore.begin(currentSession, configuration)
            MeditationPlaybackService.start(
                context = context,
                title = currentSession.title,
                subtitle = currentSession.subtitle,
                imageUrl = currentSession.posterUrl ?: currentSession.videoFirstFrameUrl,
                configuration = configuration,
                sessionId = entry.id,
                startPositionMs = 0L,
                playWhenReady = true
            )
            isPlaying = true
            // A fresh start shows no play or pause icon; the icon appears only after a tap.
            isPlaybackIconVisible = false
        }
    }

    // Disabled with no session, so system back falls through to the next handler, and disabled
    // while the dialog is open, so the dialog handles back itself.
    BackHandler(enabled = session != null && !isExitConfirmationVisible) {
        requestCloseConfirmation(
            session = session,
            context = context,
            playerController = playerController,
            onClose = onClose,
            isExitConfirmationVisible = isExitConfirmationVisible,
            setExitConfirmationVisible = { isExitConfirmationVisible = it },
            playbackStarted = playbackStarted,
            isPlaying = isPlaying,
            setResumeAfterExitCancel = { shouldResumeAfterExitCancel = it },
            setIsPlaying = { isPlaying = it }
        )
    }

    // Hides the icon 650 ms after a tap that resumes playback; after a tap that pauses, the play
    // icon stays on screen. A key change cancels the pending delay.
    LaunchedEffect(isPlaying, isPlaybackIconVisible) {
        if (isPlaying && isPlaybackIconVisible) {
            delay(650)
            isPlaybackIconVisible = false
        }
    }

    // Keyed only on the session, so one loop runs per session. Each state read goes through its
    // delegate, so every tick sees the latest values rather than the ones captured at launch.
    LaunchedEffect(session) {
        while (true) {
            // Exits when the session goes away or the run has completed; the break below ensures
            // that onFinished runs only once.
            val currentSession = session ?: break
            if (isCompleted) break

            val currentPositionMs = MeditationBackgroundPlaybackState.positionMs
            // The service's duration is used when it is known (above 0); otherwise the prepared
            // configuration's, then the session's. Example: a service value of 0 and a
            // configuration of 300_000 give 300_000.
            val durationMs = MeditationBackgroundPlaybackState.durationMs.takeIf { it > 0L }
                ?: preparedConfiguration?.durationMs
                ?: currentSession.durationMs
            completionRate = if (durationMs > 0L) {
                (currentPositionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
            } else {
                0f
            }
            subtitleText = MeditationBackgroundPlaybackState.subtitleText

            val backgroundPlaybackIsActive = MeditationBackgroundPlaybackState.playWhenReady
            // Acts only on a change, so the video follows the audio when it is paused or resumed
            // from outside this screen; while the screen is stopped, only the flag is updated.
            if (backgroundPlaybackIsActive != isPlaying) {
                isPlaying = backgroundPlaybackIsActive
                if (isScreenForeground) {
                    if (backgroundPlaybackIsActive) {
                        playerController.playVisual()
                    } else {
                        playerController.pauseVisual()
                    }
                }
            }

            // A changed revision signals a seek made elsewhere, for example through the service,
            // so the video jumps to the position read on this tick.
            val seekRevision = MeditationBackgroundPlaybackState.seekRevision
            if (seekRevision != appliedSeekRevision) {
                appliedSeekRevision = seekRevision
                playerController.seekVisual(currentPositionMs)
            }

            // The !hasAudioError guard logs each failure only once instead of on every tick;
            // setting the flag also disables the tap overlay and shows the banner.
            if (playbackStarted && MeditationBackgroundPlaybackState.failed && !hasAudioError) {
                AnalyticsService.log(
                    AnalyticsService.Event.MeditationAudioError,
                    mapOf(
                        AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(analyticsFlowId),
                        AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("playback")
                    )
                )
                hasAudioError = true
                playerController.pauseVisual()
            }

            // Logs a completion rate of 1.0 and the fallback duration resolved above, then stops
            // the loop after telling the caller.
            if (playbackStarted && MeditationBackgroundPlaybackState.completed) {
                AnalyticsService.log(
                    AnalyticsService.Event.MeditationCompleted,
                    mapOf(
                        AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(analyticsFlowId),
                        AnalyticsService.Parameter.CompletionRate to AnalyticsService.Value.Decimal(1.0),
                        AnalyticsService.Parameter.DurationSeconds to AnalyticsService.Value.Integer(
                            value = (durationMs / 1_000L).coerceAtLeast(0L)
                        )
                    )
                )
                isCompleted = true
                playerController.pauseVisual()
                onFinished()
                break
            }
            delay(250L)
        }
    }

    // Layers from bottom to top: the still image, the video, the tap overlay, the icon, the
    // subtitles and the progress bar, then the close button, the error banner and the loading
    // overlay.
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        if (session != null) {
            // The video's first frame is preferred as the still image, and the poster is used when
            // it is missing.
            val firstFrameUrl = session.videoFirstFrameUrl ?: session.posterUrl
            if (firstFrameUrl != null) {
                RemoteImage(
                    AppServices.imageManager,
                    firstFrameUrl,
                    null,
                    null,
                    Modifier.fillMaxSize(),
                    ContentScale.Crop,
                    { isFirstAssetVisible = true }
                )
            }
            if (session.videoUrl != null) {
                // The factory sets alpha to 0 so that the still image underneath shows through.
                // Update runs on each recomposition and sets the alpha from isFirstFrameVisible.
                AndroidView(
                    factory = { viewContext ->
                        (
                            LayoutInflater.from(viewContext)
                                .inflate(R.layout.view_meditation_player, null, false) as PlayerView
                            ).apply {
                            player = playerController.videoPlayer
                            alpha = 0f
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { playerView ->
                        playerView.player = playerController.videoPlayer
                        playerView.alpha = if (isFirstFrameVisible) 1f else 0f
                    }
                )
            }
            // Adds a 10% black dim over the media. Taps are disabled until playback starts and
            // while an audio error is shown.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.10f))
                    .clickable(
                        enabled = !hasAudioError && playbackStarted
                    ) {
                        // Toggles against the service's flag rather than the local one, so a tap
                        // always reverses what the audio is actually doing; only pausing is
                        // logged.
                        val shouldPlay = !MeditationBackgroundPlaybackState.playWhenReady
                        MeditationPlaybackService.setPlaying(context, shouldPlay)
                        if (shouldPlay) {
                            playerController.playVisual()
                        } else {
                            playerController.pauseVisual()
                            AnalyticsService.log(
                                AnalyticsService.Event.MeditationPaused,
                                mapOf(
                                    AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(analyticsFlowId),
                                    AnalyticsService.Parameter.PauseSource to AnalyticsService.Value.Text("player_tap"),
                                    AnalyticsService.Parameter.CompletionRate to AnalyticsService.Value.Decimal(completionRate.toDouble())
                                )
                            )
                        }
                        isPlaying = shouldPlay
                        // Shows the icon for the new state; if playback resumed, the effect above
                        // hides it again after 650 ms.
                        isPlaybackIconVisible = true
                    }
            )
            AnimatedVisibility(
                visible = isPlaybackIconVisible,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(animationSpec = tween(220)),
                exit = fadeOut(animationSpec = tween(180))
            ) {
                Image(
                    painter = painterResource(
                        id = if (isPlaying) {
                            // The pause icon appears while playing and the play icon while paused.
                            R.drawable.meditation_player_pause_icon
                        } else {
                            R.drawable.meditation_player_play_icon
                        }
                    ),
                    contentDescription = stringResource(
                        id = if (isPlaying) {
                            R.string.meditation_player_pause
                        } else {
                            R.string.meditation_player_play
                        }
                    ),
                    modifier = Modifier.size(52.dp)
                )
            }
            AnimatedVisibility(
                visible = subtitleText.isNotBlank() && !isPlaybackIconVisible,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(animationSpec = tween(180)),
                exit = fadeOut(animationSpec = tween(120))
            ) {
                Text(
                    text = subtitleText,
                    modifier = Modifier.padding(horizontal = 60.dp),
                    color = Color.White.copy(alpha = 0.8f),
                    fontFamily = zenoraSerif,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 27.sp
                )
            }
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .navigationBarsPadding(),
                contentAlignment = Alignment.TopCenter
            ) {
                // Fed by completionRate, which only the restore path and the polling loop update,
                // in the range 0 to 1.
                LinearProgressIndicator(
                    progress = { completionRate },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp),
                    color = Color.White.copy(alpha = 0.78f),
                    trackColor = Color.White.copy(alpha = 0.18f)
                )
            }
        }

        // Uses the same path as system back: it closes at once when nothing has started and
        // otherwise pauses and asks for confirmation.
        MeditationCloseButton(
            onClick = {
                requestCloseConfirmation(
                    session = session,
                    context = context,
                    playerController = playerController,
                    onClose = onClose,
                    isExitConfirmationVisible = isExitConfirmationVisible,
                    setExitConfirmationVisible = { isExitConfirmationVisible = it },
                    playbackStarted = playbackStarted,
                    isPlaying = isPlaying,
                    setResumeAfterExitCancel = { shouldResumeAfterExitCancel = it },
                    setIsPlaying = { isPlaying = it }
                )
            },
            containerColor = Color.Black,
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
        )

        // The caller's error takes precedence; the audio error text appears only when the caller
        // passes no errorMessage.
        val errorText = errorMessage ?: audioErrorMessage.takeIf { hasAudioError }
        if (errorText != null) {
            AppErrorBanner(
                message = errorText,
                retryTitle = stringResource(R.string.common_retry),
                onRetry = {
                    if (hasAudioError && session != null) {
                        // Clearing the store is required because the preload effect returns early
                        // whenever forSession finds an entry.
                        MeditationPlaybackSessionStore.clear()
                        MeditationPlaybackService.stop(context)
                        hasAudioError = false
                        playbackStarted = false
                        // With no configuration, the start effect waits until the rerun preload
                        // supplies a new one.
                        preparedConfiguration = null
                        // An image already shown stays reported. Same rule as the session reset:
                        // with no first-frame or poster URL, nothing will ever report the image
                        // shown, so the start gate is opened here.
                        isFirstAssetVisible = isFirstAssetVisible || session.videoFirstFrameUrl ?: session.posterUrl == null
                        preloadRetryToken += 1
                    } else {
                        onRetry()
                    }
                },
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 64.dp)
            )
        }

        // Covers the screen while the caller is loading, or from the arrival of a session until
        // playback starts, unless an audio error is shown.
        AppLoadingOverlay(
            visible = isLoading || (session != null && !playbackStarted && !hasAudioError),
            message = stringResource(R.string.meditation_player_preparing)
        )
    }

    // Tapping outside the dialog or pressing back counts as cancel and goes through
    // dismissCloseConfirmation, like the cancel button.
    if (isExitConfirmationVisible) {
        AlertDialog(
            onDismissRequest = {
                dismissCloseConfirmation(
                    context = context,
                    playerController = playerController,
                    shouldResumeAfterExitCancel = shouldResumeAfterExitCancel,
                    setExitConfirmationVisible = { isExitConfirmationVisible = it },
                    setIsPlaying = { isPlaying = it },
                    setResumeAfterExitCancel = { shouldResumeAfterExitCancel = it }
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmClose(
                            analyticsFlowId = analyticsFlowId,
                            context = context,
                            playerController = playerController,
                            completionRate = completionRate,
                            onClose = onClose,
                            setExitConfirmationVisible = { isExitConfirmationVisible = it },
                            setResumeAfterExitCancel = { shouldResumeAfterExitCancel = it }
                        )
                    }
                ) {
                    Text(text = stringResource(R.string.meditation_player_exit_confirm))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        dismissCloseConfirmation(
                            context = context,
                            playerController = playerController,
                            shouldResumeAfterExitCancel = shouldResumeAfterExitCancel,
                            setExitConfirmationVisible = { isExitConfirmationVisible = it },
                            setIsPlaying = { isPlaying = it },
                            setResumeAfterExitCancel = { shouldResumeAfterExitCancel = it }
                        )
                    }
                ) {
                    Text(text = stringResource(R.string.meditation_player_exit_cancel))
                }
            },
            title = {
                Text(text = stringResource(R.string.meditation_player_exit_title))
            },
            text = {
                Text(text = stringResource(R.string.meditation_player_exit_message))
            }
        )
    }
}

/**
 * Opens the exit dialog, or closes at once when there is nothing to protect. A second request
 * while the dialog is open does nothing.
 */
private fun requestCloseConfirmation(
    session: MeditationArrangedSession?,
    context: Context,
    playerController: MeditationPlaybackController,
    onClose: () -> Unit,
    isExitConfirmationVisible: Boolean,
    setExitConfirmationVisible: (Boolean) -> Unit,
    playbackStarted: Boolean,
    isPlaying: Boolean,
    setResumeAfterExitCancel: (Boolean) -> Unit,
    setIsPlaying: (Boolean) -> Unit
) {
    if (isExitConfirmationVisible) {
        return
    }
    // With no session or no start, there is no progress to lose, so the service is stopped and the
    // screen closes without asking.
    if (session == null || !playbackStarted) {
        MeditationPlaybackService.stop(context)
        playerController.pauseVisual()
        onClose()
        return
    }
    // Stored before pausing: a run that was playing (true) resumes on cancel, while one the user
    // had already paused (false) stays paused.
    setResumeAfterExitCancel(isPlaying)
    if (isPlaying) {
        MeditationPlaybackService.setPlaying(context, false)
        playerController.pauseVisual()
        setIsPlaying(false)
    }
    setExitConfirmationVisible(true)
}

/**
 * Hides the dialog and resumes the service and the video only if requestCloseConfirmation paused
 * them; the flag is then cleared for the next request.
 */
private fun dismissCloseConfirmation(
    context: Context,
    playerController: MeditationPlaybackController,
    shouldResumeAfterExitCancel: Boolean,
    setExitConfirmationVisible: (Boolean) -> Unit,
    setIsPlaying: (Boolean) -> Unit,
    setResumeAfterExitCancel: (Boolean) -> Unit
) {
    setExitConfirmationVisible(false)
    if (shouldResumeAfterExitCancel) {
        MeditationPlaybackService.setPlaying(context, true)
        playerController.playVisual()
        setIsPlaying(true)
    }
    setResumeAfterExitCancel(false)
}

/**
 * Logs the cancellation with the completion rate at the moment of confirming, clears the dialog
 * state, then stops the audio and the video before handing control to the caller.
 */
private fun confirmClose(
    analyticsFlowId: String,
    context: Context,
    playerController: MeditationPlaybackController,
    completionRate: Float,
    onClose: () -> Unit,
    setExitConfirmationVisible: (Boolean) -> Unit,
    setResumeAfterExitCancel: (Boolean) -> Unit
) {
    AnalyticsService.log(
        AnalyticsService.Event.MeditationCancelled,
        mapOf(
            AnalyticsService.Parameter.FlowId to AnalyticsService.Value.Text(analyticsFlowId),
            AnalyticsService.Parameter.CompletionRate to AnalyticsService.Value.Decimal(completionRate.toDouble())
        )
    )
    setExitConfirmationVisible(false)
    setResumeAfterExitCancel(false)
    MeditationPlaybackService.stop(context)
    playerController.pauseVisual()
    onClose()
}
