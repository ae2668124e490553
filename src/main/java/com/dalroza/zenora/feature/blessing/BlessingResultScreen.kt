/*
 * Shows a matched blessing on a parchment card and runs a ritual sequence that moves the screen
 * through three states: ready, playing and completed. BlessingResultScreen owns all the state and
 * passes plain values and callbacks down to BlessingResultReadyContent and ParchmentCard. Tapping
 * start sets ritualPlaying, which fades out the header and button, slides and fades the parchment,
 * and plays a video whose onFinished action receives the ritualPlaying and completed state
 * holders. The detail button goes through showDetail, which opens an overlay and fetches deity
 * detail once per bodhisattvaCode, keeping the request handle so it can be cancelled.
 * balancedVerticalColumns lays out the Sanskrit blessing in vertical columns on the card.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.designsystem.ZenoraBackButton
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.media.LoopingBackgroundVideo
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import java.text.BreakIterator
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.min

@Composable
fun BlessingResultScreen(
    api: BlessingAPI,
    result: BlessingMatch,
    onBack: () -> Unit,
    onHistory: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // ritualPlaying and completed keep their MutableState holders as well as delegated vars,
    // because the holders themselves are passed to PrayerStartedAction and PrayerCompletedAction,
    // not snapshot values.
    val ritualPlayingState = remember { mutableStateOf(false) }
    var ritualPlaying by ritualPlayingState
    val completedState = remember { mutableStateOf(false) }
    var completed by completedState
    var detailVisible by remember { mutableStateOf(false) }
    // Keyed on bodhisattvaCode, so a new match resets the loaded detail to null, and the next tap
    // on the detail button fetches again.
    var deityDetail by remember(result.bodhisattvaCode) { mutableStateOf<BlessingDetail?>(null) }
    // The in-flight detail request is held here so the dispose effect below and the next
    // showDetail call can cancel it.
    var detailRequest by remember { mutableStateOf<APICancellable?>(null) }
    // parchmentOffset is in pixels and parchmentAlpha is a 0..1 multiplier. Both are applied in
    // the card's graphicsLayer, and neither is reset when the ritual ends.
    val parchmentOffset = remember { Animatable(0f) }
    val parchmentAlpha = remember { Animatable(1f) }
    val density = LocalDensity.current

    // The Unit key means this logs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsService.log(AnalyticsService.Event.PrayerGeneratedViewed)
    }
    // Cancels any unfinished detail fetch when the screen leaves composition, so its callback
    // cannot set state afterwards.
    DisposableEffect(Unit) {
        onDispose { detailRequest?.cancel() }
    }

    // Restarts whenever ritualPlaying changes but does nothing when it turns false. Animations
    // only run on the transition to true.
    LaunchedEffect(ritualPlaying) {
        if (!ritualPlaying) return@LaunchedEffect
        // coroutineScope keeps this effect suspended until every launched animation has finished.
        coroutineScope {
            // Slides the parchment up by 640dp, converted to pixels for translationY, over 1750
            // ms.
            launch { parchmentOffset.animateTo(-with(density) { 640.dp.toPx() }, tween(1750)) }
            launch { parchmentAlpha.animateTo(1f, tween(350, 700)) }
            // This spec fades the parchment to transparent over 950 ms, starting 1050 ms after
            // launch.
            launch { parchmentAlpha.animateTo(0f, tween(950, 1050)) }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF4F4F4)),
    ) {
        // The base background is fully hidden once the ritual has completed.
        Image(
            painter = painterResource(R.drawable.blessing_result_base_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().alpha(if (completed) 0f else 1f),
            contentScale = ContentScale.Crop,
        )
        // The overlay background is hidden while the video plays, dimmed to 0.11 after completion,
        // and fully opaque in the ready state.
        Image(
            painter = painterResource(R.drawable.blessing_result_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().alpha(if (ritualPlaying) 0f else if (completed) 0.11f else 1f),
            contentScale = ContentScale.Crop,
        )

        // The ritual video fades in over 550 ms when playback starts and fades out over 250 ms.
        AnimatedVisibility(
            visible = ritualPlaying,
            enter = fadeIn(tween(550)),
            exit = fadeOut(tween(250)),
        ) {
            LoopingBackgroundVideo(
                videoRes = R.raw.blessing_ritual_background_video,
                muted = false,
                onFinished = PrayerCompletedAction(ritualPlayingState, completedState),
                modifier = Modifier.fillMaxSize(),
            )
        }

        // The ready content stays in composition through the ritual so the parchment animation can
        // be seen. It is removed only when completed turns true.
        AnimatedVisibility(
            visible = !completed,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            BlessingResultReadyContent(
                result = result,
                ritualPlaying = ritualPlaying,
                parchmentOffset = parchmentOffset.value,
                parchmentAlpha = parchmentAlpha.value,
                onBack = onBack,
                onDetail = {
                    showDetail(
                        result,
                        api,
                        deityDetail,
                        detailRequest,
                        { detailVisible = it },
                        { deityDetail = it },
                        { detailRequest = it },
                    )
                },
                onStart = {
                    if (!ritualPlaying) {
                        PrayerStartedAction(ritualPlayingState)()
                    }
                },
            )
        }

        // The completed layer fades in over 450 ms, with a back button, a fixed-position title
        // block and a history link.
        AnimatedVisibility(
            visible = completed,
            enter = fadeIn(tween(450)),
            exit = fadeOut(),
        ) {
            Box(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(), Alignment.TopStart) {
                ZenoraBackButton(
                    stringResource(R.string.blessing_back_accessibility_label),
                    onBack,
                    Modifier.align(Alignment.TopStart).padding(start = 16.dp, top = 3.dp),
                )
                // The title block sits at a fixed 232dp from the top of the safe area, whatever
                // the screen height.
                Column(
                    Modifier.align(Alignment.TopCenter).padding(start = 20.dp, top = 232.dp, end = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        stringResource(R.string.blessing_result_completed_title),
                        color = ZenoraTextPrimary,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = ZenoraSerif,
                    )
                    // Two 16dp hairlines at half alpha flank the divider image.
                    Row(
                        Modifier.padding(top = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.width(16.dp).height(0.5.dp).background(Color(0xFF909090).copy(alpha = 0.5f)))
                        Image(
                            painter = painterResource(R.drawable.blessing_completion_divider),
                            contentDescription = null,
                            modifier = Modifier.size(width = 21.dp, height = 12.dp),
                        )
                        Box(Modifier.width(16.dp).height(0.5.dp).background(Color(0xFF909090).copy(alpha = 0.5f)))
                    }
                    Text(
                        stringResource(R.string.blessing_result_completed_subtitle),
                        Modifier.padding(top = 5.dp),
                        color = ZenoraTextSecondary,
                        fontSize = 14.sp,
                        fontFamily = ZenoraSerif,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                    )
                }
                // The clickable sits between two paddings. The 12dp bottom padding lies outside
                // the touch area, while the 18dp by 8dp inner padding enlarges the tappable region
                // around the text.
                Text(
                    stringResource(R.string.blessing_history),
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 12.dp).clickable(onClick = PrayerHistoryAction(onHistory)).padding(horizontal = 18.dp, vertical = 8.dp),
                    color = ZenoraTextSecondary,
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                )
            }
        }

        // The overlay appears only in the ready state. Dismissing it hides it without clearing
        // deityDetail, so reopening reuses the loaded detail.
        if (detailVisible && !ritualPlaying && !completed) {
            BlessingDeityDetailOverlay(
                fallbackName = result.name,
                fallbackImageUrl = result.imageUrl,
                fallbackAvatarUrl = result.avatarUrl,
                detail = deityDetail,
                onDismiss = { detailVisible = false },
            )
        }
    }
}

@Composable
private fun BlessingResultReadyContent(
    result: BlessingMatch,
    ritualPlaying: Boolean,
    parchmentOffset: Float,
    parchmentAlpha: Float,
    onBack: () -> Unit,
    onDetail: () -> Unit,
    onStart: () -> Unit,
) {
    // BoxWithConstraints supplies maxHeight, the safe-area height after status and navigation bar
    // padding, which drives the parchment layout below.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        val density = LocalDensity.current
        // Starts from a 133dp estimate. It is replaced by the measured header height after the
        // first layout, which then recomputes the parchment position.
        var headerHeight by remember { mutableStateOf(133.dp) }
        // The header and start button fade to 0 over 750 ms, after a 50 ms delay, when the ritual
        // starts, and back to 1 if it stops.
        val chromeAlpha by animateFloatAsState(
            targetValue = if (ritualPlaying) 0f else 1f,
            animationSpec = tween(750, delayMillis = 50),
            label = "blessing-ritual-chrome",
        )

        // Fit the parchment between the header and the start button, shrinking it to at most 82% when space is short.
        val safeBottom = maxHeight - 26.dp
        // The button is 48dp tall and its bottom sits 26dp above the safe bottom, matching the
        // button's own padding below.
        val buttonTop = safeBottom - 48.dp
        val parchmentMinTop = headerHeight + 14.dp
        val parchmentMaxBottom = buttonTop - 12.dp
        val availableHeight = (parchmentMaxBottom - parchmentMinTop).coerceAtLeast(0.dp)
        // The available height is divided by the card's design height of 447dp. For example, a
        // 560dp maxHeight gives 534 − 48 − 12 − 147 = 327dp available, so 327 / 447 ≈ 0.73, which
        // is clamped to 0.82.
        val parchmentScale = (availableHeight.value / 447f).coerceIn(0.82f, 1f)
        val parchmentHeight = 447.dp * parchmentScale
        val maxTop = parchmentMaxBottom - parchmentHeight
        // With room to spare, the card is centred. For example, a 700dp maxHeight with a 133dp
        // header gives 467dp available at scale 1, a slack of 10dp, and a top of 147 + 10 = 157dp.
        val centeredSlack = (availableHeight - parchmentHeight).coerceAtLeast(0.dp) / 2f
        val idealTop = parchmentMinTop + centeredSlack
        // If even the 0.82-scaled card does not fit, its bottom is pinned to parchmentMaxBottom
        // and its top moves above parchmentMinTop. In the 560dp case that is 474 − 366.5 ≈
        // 107.5dp, so the card overlaps the header area.
        val parchmentTop = if (maxTop >= parchmentMinTop) idealTop.coerceIn(parchmentMinTop, maxTop) else maxTop
        // The scale is applied around the centre, so shift up by the half of the height lost to scaling.
        val parchmentShadowInset = (447.dp * (1f - parchmentScale)) / 2f

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .align(Alignment.TopCenter),
            contentAlignment = Alignment.TopStart,
        ) {
            ZenoraBackButton(
                contentDescription = stringResource(R.string.blessing_back_accessibility_label),
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp),
            )
        }

        // Writing headerHeight from the layout callback changes state, so the parchment position
        // follows the header's real height, for example when the subtitle wraps onto more lines.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 57.dp)
                .alpha(chromeAlpha)
                .onGloballyPositioned {
                    // Placed after padding(top = 57.dp) in the chain, so the measured height omits
                    // that top padding and it is added back here.
                    headerHeight = with(density) { it.size.height.toDp() } + 57.dp
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.blessing_result_title),
                color = ZenoraTextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            Text(
                text = stringResource(R.string.blessing_result_subtitle),
                modifier = Modifier.padding(horizontal = 20.dp),
                color = ZenoraTextSecondary,
                fontSize = 14.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
        }

        // With the offset and the centred scale combined, the visible top lands on parchmentTop.
        // In the 560dp case the offset is 107.5 − 40.2 ≈ 67.3dp, and scaling adds back about
        // 40.2dp.
        ParchmentCard(
            result = result,
            onDetail = onDetail,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = parchmentTop - parchmentShadowInset)
                .graphicsLayer {
                    scaleX = parchmentScale
                    scaleY = parchmentScale
                    alpha = parchmentAlpha
                    translationY = parchmentOffset
                    clip = false
                },
        )

        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 26.dp)
                .fillMaxWidth()
                .height(48.dp)
                .alpha(chromeAlpha)
                .clip(RoundedCornerShape(24.dp))
                .background(Color(0xFF313131))
                .then(if (!ritualPlaying) Modifier.clickable(onClick = onStart) else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.blessing_result_start),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = ZenoraSerif,
            )
        }
    }
}

@Composable
private fun ParchmentCard(
    result: BlessingMatch,
    onDetail: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The card always lays out at its 254dp by 447dp design size. Any shrinking to fit the screen
    // comes only from the caller's graphicsLayer scale.
    Box(modifier = modifier.size(width = 254.dp, height = 447.dp)) {
        Image(
            painter = painterResource(R.drawable.blessing_parchment),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        // Content sits in a centred 230dp by 360dp area and is placed by fixed top paddings: the
        // image spans 0 to 172dp, the name row starts at 168dp, the detail pill at 182dp, and the
        // mantra block at 226dp.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(width = 230.dp, height = 360.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The placeholder drawable shows until result.imageUrl loads or when it cannot be
            // loaded.
            RemoteImage(
                imageManager = AppServices.imageManager,
                url = result.imageUrl,
                placeholder = R.drawable.blessing_guanyin_line,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .size(width = 148.dp, height = 172.dp),
                contentScale = ContentScale.Fit,
            )
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 168.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.blessing_deity_left_decoration),
                    contentDescription = null,
                    modifier = Modifier.size(width = 29.dp, height = 6.dp),
                )
                // A blank name falls back to a string resource, and long names are cut to one
                // ellipsized line.
                Text(
                    text = result.name.ifBlank { stringResource(R.string.blessing_result_deity_name) },
                    color = Color(0xFF9C3B20),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Image(
                    painter = painterResource(R.drawable.blessing_deity_right_decoration),
                    contentDescription = null,
                    modifier = Modifier.size(width = 29.dp, height = 6.dp),
                )
            }
            // The clickable box is 44dp tall while the visible pill is 24dp, so taps up to 10dp
            // above or below the pill still open the detail.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 182.dp)
                    .size(width = 88.dp, height = 44.dp)
                    .clickable(onClick = onDetail),
                contentAlignment = Alignment.Center,
            ) {
                Surface(
                    modifier = Modifier.size(width = 88.dp, height = 24.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, Color(0xFFB78A72)),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(stringResource(R.string.blessing_result_view_detail), color = Color(0xFF9C3B20), fontSize = 12.sp, fontFamily = ZenoraSerif, maxLines = 1)
                    }
                }
            }
            // The width adds up to 80dp of mantra grid, 8dp of spacing and 20dp of title, making
            // 108dp.
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 226.dp)
                    .size(width = 108.dp, height = 128.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The grid is 80dp wide, which fits exactly five 16dp columns, matching the five
                // columns requested from balancedVerticalColumns.
                VerticalMantraGrid(
                    text = result.sanskritBlessing,
                    modifier = Modifier.size(width = 80.dp, height = 128.dp),
                )
                VerticalTitle(
                    text = stringResource(R.string.blessing_result_prayer_title),
                    modifier = Modifier.width(20.dp),
                )
            }
        }
    }
}

@Composable
private fun VerticalMantraGrid(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Recomputed only when the text changes. At most 10 × 5 = 50 clusters are shown, and any
    // beyond that are dropped.
    val columns = remember(text) { balancedVerticalColumns(text, rows = 10, columns = 5) }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Columns read right to left.
        columns.reversed().forEach { column ->
            Column(
                modifier = Modifier.width(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Each entry is one grapheme cluster, so a combining sequence stays together in
                // one Text.
                column.forEach { character ->
                    Text(
                        text = character,
                        color = Color(0xFF383B43),
                        fontSize = 10.sp,
                        fontFamily = ZenoraSerif,
                        textAlign = TextAlign.Center,
                        lineHeight = 12.8.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun VerticalTitle(
    text: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Whitespace is removed and only the first four Char values are drawn, one per line.
        text.filterNot { it.isWhitespace() }.take(4).forEach { character ->
            Text(
                text = character.toString(),
                color = Color(0xFF9C3B20),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                lineHeight = 20.sp,
            )
        }
    }
}

// Splits the text into grapheme clusters (skipping blanks and Devanagari danda marks) and spreads
// at most rows * columns of them as evenly as possible over the leading columns.
fun balancedVerticalColumns(text: String, rows: Int, columns: Int): List<List<String>> {
    // Locale.ROOT keeps the grapheme segmentation independent of the device locale.
    val iterator = BreakIterator.getCharacterInstance(Locale.ROOT).apply { setText(text) }
    val clusters = buildList {
        var start = iterator.first()
        var end = iterator.next()
        // The cap counts only clusters that were kept, so skipped blanks and danda marks do not
        // use up the rows × columns budget.
        while (end != BreakIterator.DONE && size < rows * columns) {
            val cluster = text.substring(start, end)
            if (cluster.isNotBlank() && cluster != "।" && cluster != "॥") {
                add(cluster)
            }
            start = end
            end = iterator.next()
        }
    }
    // Empty or all-skipped text still returns the full number of columns, each empty, so callers
    // can iterate without special cases.
    if (clusters.isEmpty()) return List(columns) { emptyList() }
    // With 23 clusters, all 5 columns are used. With 3 clusters, ceil(3 / 10) = 1, so a single
    // column holds all 3 and the rest stay empty.
    val activeColumns = when {
        clusters.size >= columns -> columns
        else -> min(columns, maxOf(1, ceil(clusters.size / rows.toDouble()).toInt()))
    }
    // The first remainder columns get one extra cluster each. For example, 23 clusters over 5
    // columns gives a base of 4 and a remainder of 3, so the sizes are 5, 5, 5, 4, 4.
    val baseSize = clusters.size / activeColumns
    val remainder = clusters.size % activeColumns
    var index = 0
    return MutableList(columns) { emptyList<String>() }.also { result ->
        repeat(activeColumns) { column ->
            val size = baseSize + if (column < remainder) 1 else 0
            // Slices are taken back to back, and the sizes sum to baseSize × activeColumns +
            // remainder = clusters.size, so the last slice ends exactly at the list's end.
            result[column] = clusters.subList(index, index + size)
            index += size
        }
    }
}

/**
 * State is read and written only through the passed values and setters, so callers keep ownership
 * of visibility, loaded detail and request handle.
 */
internal fun showDetail(
    match: BlessingMatch,
    api: BlessingAPI,
    currentDetail: BlessingDetail?,
    currentRequest: APICancellable?,
    setVisible: (Boolean) -> Unit,
    setDetail: (BlessingDetail) -> Unit,
    setRequest: (APICancellable?) -> Unit,
) {
    // Logs on every tap, including when the detail is already loaded and no request is made.
    AnalyticsService.log(AnalyticsService.Event.PrayerDetailViewed)
    // The overlay is shown before any fetch, so it renders the match's fallback name and images
    // until detail arrives.
    setVisible(true)
    // Only fetch when no detail is loaded yet.
    if (currentDetail != null || match.bodhisattvaCode.isBlank()) return
    // Cancels a still-running earlier request before starting a new one, so only the latest fetch
    // can set the detail.
    currentRequest?.cancel()
    // Only the success branch stores the detail. On any other outcome the detail stays null, so
    // the next tap fetches again.
    setRequest(
        api.detail(match.bodhisattvaCode) { outcome ->
            outcome.onSuccess(setDetail)
        },
    )
}
