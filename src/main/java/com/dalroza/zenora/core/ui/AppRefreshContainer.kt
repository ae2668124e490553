/*
 * Wraps screen content in a pull-to-refresh box that slides the content down and reveals a looping
 * Lottie indicator with a status message above it. The caller's isRefreshing flag is mirrored into
 * a local presentedRefreshing state, which drives the box, the content offset and the indicator. A
 * user pull turns that state on at once and calls onRefresh. When isRefreshing goes false, the
 * state is turned off only after the wait that AppRefreshPolicy.remainingDurationMillis computes
 * from the recorded start time.
 */
package com.dalroza.zenora.core.ui

import android.os.SystemClock
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.dalroza.zenora.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ─────────────────────────────────────────────────────────────────────────────
// AppRefreshContainer — pull-to-refresh container with a Lottie indicator
// ─────────────────────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppRefreshContainer(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val refreshState = rememberPullToRefreshState()
    val scope = rememberCoroutineScope()
    val latestIsRefreshing by rememberUpdatedState(isRefreshing)
    // Kept apart from isRefreshing so the indicator's visible time is decided here rather than
    // following the caller's flag edge for edge.
    var presentedRefreshing by remember { mutableStateOf(isRefreshing) }
    // Holds 0L until a presentation starts and is then stamped with the elapsedRealtime clock,
    // which is the reference passed to remainingDurationMillis.
    var refreshStartedAt by remember { mutableLongStateOf(if (isRefreshing) SystemClock.elapsedRealtime() else 0L) }

    // Keyed on isRefreshing, so a new value cancels a running delay: if refreshing turns true
    // again mid-wait, presentedRefreshing is never cleared.
    LaunchedEffect(isRefreshing) {
        if (isRefreshing) {
            if (!presentedRefreshing) {
                refreshStartedAt = SystemClock.elapsedRealtime()
                presentedRefreshing = true
            }
        } else if (presentedRefreshing) {
            delay(
                AppRefreshPolicy.remainingDurationMillis(
                    refreshStartedAt,
                    SystemClock.elapsedRealtime(),
                ),
            )
            presentedRefreshing = false
        }
    }

    // Shows the indicator right away on a user pull; it is cleared after a short moment
    // unless the caller has started reporting its own refresh by then.
    fun beginRefresh() {
        // Ignores a second trigger while the indicator is already up, so onRefresh is not called
        // twice for one visible refresh.
        if (presentedRefreshing) return
        refreshStartedAt = SystemClock.elapsedRealtime()
        presentedRefreshing = true
        onRefresh()
        scope.launch {
            delay(650)
            // Reads the newest caller value through rememberUpdatedState; the captured parameter
            // would still hold the value from when the pull happened.
            if (!latestIsRefreshing) {
                presentedRefreshing = false
            }
        }
    }

    // At 86dp and density 2 the full offset is 172px; a half pull (fraction 0.5) gives 86px, and
    // the clamp stops an overscroll past the threshold from pushing the content further.
    val contentOffset = with(LocalDensity.current) { AppRefreshDefaults.triggerDistance.toPx() } *
        if (presentedRefreshing) 1f else refreshState.distanceFraction.coerceIn(0f, 1f)

    Box(
        modifier = modifier
            .fillMaxSize()
            .pullToRefresh(
                isRefreshing = presentedRefreshing,
                state = refreshState,
                enabled = enabled,
                threshold = AppRefreshDefaults.triggerDistance,
                onRefresh = ::beginRefresh,
            ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { translationY = contentOffset },
        ) {
            content()
        }

        // The indicator gets both the chosen display state and the raw pull fraction, since the
        // fraction still sets its position while pulling.
        AppRefreshIndicator(
            state = AppRefreshPolicy.displayState(presentedRefreshing, refreshState.distanceFraction),
            distanceFraction = refreshState.distanceFraction,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
}

@Composable
private fun AppRefreshIndicator(
    state: AppRefreshDisplayState,
    distanceFraction: Float,
    modifier: Modifier = Modifier,
) {
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.app_loading_stones))
    // Pins progress at 1 while refreshing, so the indicator stays fully shown whatever the pull
    // fraction is.
    val progress = when (state) {
        AppRefreshDisplayState.Refreshing -> 1f
        else -> distanceFraction.coerceIn(0f, 1f)
    }
    val textRes = when (state) {
        AppRefreshDisplayState.Pulling -> R.string.app_refresh_pull
        AppRefreshDisplayState.Ready -> R.string.app_refresh_release
        AppRefreshDisplayState.Refreshing -> R.string.app_refresh_refreshing
    }
    val density = LocalDensity.current
    val distancePx = with(density) { AppRefreshDefaults.triggerDistance.toPx() }
    // The same text feeds the semantics description and the crossfade, so screen readers hear what
    // is displayed.
    val message = stringResource(textRes)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(AppRefreshDefaults.triggerDistance)
            .graphicsLayer {
                // At 172px, progress 0 puts the box 172px above its slot (hidden), 0.5 at -86px
                // and 1 at 0; alpha follows the same progress.
                translationY = -distancePx + (distancePx * progress)
            }
            .alpha(progress)
            .semantics { contentDescription = message },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.offset(y = (-14).dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The animation loops regardless of state; only position and alpha respond to the
            // pull.
            LottieAnimation(
                composition = composition,
                modifier = Modifier.size(AppRefreshDefaults.indicatorSize),
                iterations = LottieConstants.IterateForever,
            )
            // Keyed on the message string, so a 280ms fade runs each time the state changes the
            // text.
            Crossfade(
                targetState = message,
                animationSpec = tween(280),
                label = "app-refresh-message",
                content = AppRefreshMessageContent.lambda_1,
            )
        }
    }
}

/**
 * The 86dp trigger distance is at once the pull threshold, the maximum content shift and the
 * indicator box height, so changing it moves all three together.
 */
private object AppRefreshDefaults {
    val triggerDistance: Dp = 86.dp
    val indicatorSize: Dp = 28.dp
}
