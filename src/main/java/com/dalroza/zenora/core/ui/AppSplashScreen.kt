/*
 * Shows a timed splash screen that plays a one-shot sound, fades in a background image, then
 * reveals a logo, brand name, title block and subtitle in staggered order, and calls back after a
 * fixed delay. A DisposableEffect owns the MediaPlayer while the composable is in composition and
 * releases it on dispose. A LaunchedEffect flips the single started flag, which moves every
 * animated alpha and offset toward its final value. It then waits SplashDurationMillis and calls
 * the latest onFinished. Each element is centred and shifted vertically by a fixed offset plus its
 * animated slide.
 */
package com.dalroza.zenora.core.ui

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

import kotlinx.coroutines.delay

@Composable
fun AppSplashScreen(
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // started begins false, so the first frame renders every animated value at its start (alpha 0,
    // offset 10 dp); setting it true starts all transitions at once, each after its own delay.
    var started by remember { mutableStateOf(false) }
    // rememberUpdatedState lets the delayed call reach whichever onFinished the latest
    // recomposition passed, without restarting the effect keyed on Unit.
    val currentOnFinished by rememberUpdatedState(onFinished)
    DisposableEffect(Unit) {
        // Any exception while building, preparing or starting the player is caught here and yields
        // null, so the splash still runs silently and onDispose has nothing to stop.
        val mediaPlayer = runCatching {
            MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                // The raw resource is addressed through an android.resource URI built from the
                // package name and resource id.
                setDataSource(context, Uri.parse("android.resource://${context.packageName}/${R.raw.app_splash_audio}"))
                isLooping = false
                prepare()
                start()
            }
        }.getOrNull()
        onDispose {
            // stop is wrapped because it can throw when the player is not in a stoppable state;
            // release still runs afterwards whenever a player exists.
            runCatching { mediaPlayer?.stop() }
            mediaPlayer?.release()
        }
    }
    LaunchedEffect(Unit) {
        started = true
        // The callback fires 5,000 ms after first composition, independent of the animations. The
        // last animation, the subtitle, ends at 2,450 + 720 = 3,170 ms, leaving about 1.8 s fully
        // shown. Leaving composition earlier cancels the delay, so onFinished is not called.
        delay(SplashDurationMillis.toLong())
        currentOnFinished()
    }
    // The background fades in from 180 ms to 1,330 ms.
    val backgroundAlpha by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis = 1_150, delayMillis = 180),
        label = "splash-background",
    )
    // Each element's alpha and offset share one tween so it fades and slides together: logo
    // 1,350–2,070 ms, brand 1,700–2,350 ms, title 2,150–2,930 ms, subtitle 2,450–3,170 ms.
    val imageAlpha by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis = 720, delayMillis = 1_350),
        label = "splash-logo",
    )
    val brandAlpha by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis = 650, delayMillis = 1_700),
        label = "splash-brand",
    )
    val titleAlpha by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis = 780, delayMillis = 2_150),
        label = "splash-title",
    )
    val subtitleAlpha by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis = 720, delayMillis = 2_450),
        label = "splash-subtitle",
    )
    // Offsets start 10 dp below the final position and settle at 0, so content drifts upward as it
    // appears.
    val imageOffset by animateDpAsState(
        targetValue = if (started) 0.dp else 10.dp,
        animationSpec = tween(durationMillis = 720, delayMillis = 1_350),
        label = "splash-logo-offset",
    )
    val brandOffset by animateDpAsState(
        targetValue = if (started) 0.dp else 10.dp,
        animationSpec = tween(durationMillis = 650, delayMillis = 1_700),
        label = "splash-brand-offset",
    )
    val titleOffset by animateDpAsState(
        targetValue = if (started) 0.dp else 10.dp,
        animationSpec = tween(durationMillis = 780, delayMillis = 2_150),
        label = "splash-title-offset",
    )
    val subtitleOffset by animateDpAsState(
        targetValue = if (started) 0.dp else 10.dp,
        animationSpec = tween(durationMillis = 720, delayMillis = 2_450),
        label = "splash-subtitle-offset",
    )
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        Image(
            painter = painterResource(R.drawable.app_splash_background),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .alpha(backgroundAlpha),
            contentScale = ContentScale.Crop,
        )
        // Covers the image with white at 1 − backgroundAlpha; for example, when the image is at
        // 0.75 the overlay is at 0.25.
        Box(modifier = Modifier.fillMaxSize().background(Color.White.copy(alpha = 1f - backgroundAlpha)))
        Image(
            painter = painterResource(R.drawable.app_splash_logo),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = SplashLogoTop + imageOffset)
                .size(SplashLogoSize)
                .alpha(imageAlpha)
                .graphicsLayer {
                    // Logo scale follows its alpha, growing from 98% at alpha 0 to 100% at alpha
                    // 1, for example 99% at alpha 0.5.
                    scaleX = 0.98f + imageAlpha * 0.02f
                    scaleY = 0.98f + imageAlpha * 0.02f
                },
            contentScale = ContentScale.Fit,
        )
        Text(
            text = stringResource(R.string.auth_brand_name),
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = SplashBrandTop + brandOffset)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .alpha(brandAlpha),
            color = Color.Black.copy(alpha = .82f),
            fontSize = 23.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = zenoraSerif,
            textAlign = TextAlign.Center,
        )
        BoxWithConstraints(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = SplashTitleTop + titleOffset)
                .padding(horizontal = 38.dp)
                .alpha(titleAlpha),
            content = AppSplashTitleContent.lambda_1,
        )
        // The subtitle loses any trailing full stops and is capped at two lines.
        Text(
            text = trimTrailingPeriod(stringResource(R.string.auth_intro_subtitle)),
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = SplashSubTop + subtitleOffset)
                .padding(horizontal = 36.dp)
                .alpha(subtitleAlpha),
            color = Color.Black.copy(alpha = .55f),
            fontSize = 12.sp,
            fontFamily = zenoraSerif,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
            maxLines = 2,
        )
    }
}

/**
 * Strips every trailing ASCII period and ideographic full stop, so "Breathe.." becomes "Breathe";
 * periods inside the text stay.
 */
private fun trimTrailingPeriod(text: String): String = text.trimEnd('.', '。')

/**
 * Time in milliseconds from first composition until onFinished is called.
 */
private const val SplashDurationMillis = 5_000

private val SplashLogoSize = 66.dp

/**
 * Offsets are measured from the screen centre, and negative values lift an element above it: the
 * logo sits 139 dp up, the brand 66 dp up, the title 5 dp down and the subtitle 61 dp down.
 */
private val SplashLogoTop = (-139).dp

private val SplashBrandTop = (-66).dp

private val SplashTitleTop = 5.dp

private val SplashSubTop = 61.dp
