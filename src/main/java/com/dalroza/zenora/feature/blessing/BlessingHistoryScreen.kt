/*
 * Shows a two-column grid of blessing cards with pull-to-refresh, an error banner and a loading
 * overlay, and opens a flippable detail bubble for the tapped card. The caller owns the list, the
 * loading and error flags, and the refresh, retry, back and fulfil actions. The screen itself owns
 * only the local overlay state: which card is selected, which face is up, and the deity-detail
 * overlay with its in-flight request. Tapping a card sets the selection and opens the bubble; its
 * detail pill starts an api.detail request whose result fills the deity overlay. The card face and
 * mantra columns are shared composables that draw vertical text with native Paint.
 */
package com.dalroza.zenora.feature.blessing

import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppRefreshContainer
import com.dalroza.zenora.ui.theme.zenoraSerif
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
fun BlessingHistoryScreen(
    api: BlessingAPI,
    items: List<BlessingHistoryItem>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    errorMessage: String?,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onFulfill: ((Long) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Converting from dp keeps the action label at a fixed physical size, whatever the user's font
    // scale. At a font scale of 1.3, 13.dp becomes 10sp, which still renders 13dp tall. This keeps
    // the label inside its fixed 98×32 pill.
    val detailActionFontSize = with(density) { 13.dp.toSp() }
    val detailActionLineHeight = with(density) { 18.dp.toSp() }
    // Non-null while the detail bubble is open. Setting it back to null is the only way the bubble
    // closes, through a scrim tap or the fulfil button.
    var selected by remember { mutableStateOf<BlessingHistoryItem?>(null) }
    var showingBack by remember { mutableStateOf(false) }
    var deityDetailVisible by remember { mutableStateOf(false) }
    var deityDetail by remember { mutableStateOf<BlessingDetail?>(null) }
    // Held in a plain state holder so both showDeityDetail and the dispose effect can reach the
    // same request and cancel it.
    val detailRequest = remember { mutableStateOf<APICancellable?>(null) }

    // Opens the deity detail overlay and loads its content, replacing any pending request.
    fun showDeityDetail(item: BlessingHistoryItem) {
        // The overlay opens right away with null detail, so it can show a loading state. A blank
        // code leaves it open with no request started.
        deityDetailVisible = true
        deityDetail = null
        if (item.bodhisattvaCode.isBlank()) return
        // Cancels the earlier request before starting a new one, so a slow earlier response cannot
        // overwrite the detail for this item.
        detailRequest.value?.cancel()
        // Only a success updates deityDetail. On failure the overlay keeps the null detail it was
        // opened with.
        detailRequest.value = api.detail(item.bodhisattvaCode) { result ->
            result.onSuccess { deityDetail = it }
        }
    }

    // Cancels an in-flight detail request when the screen leaves composition, so its callback does
    // not write into state that is no longer shown.
    DisposableEffect(Unit) {
        onDispose { detailRequest.value?.cancel() }
    }
    // Children of this Box are stacked in order: list, error banner, loading overlay, then the
    // selection scrim and bubble. Each later layer draws above and catches taps before the earlier
    // ones.
    Box(
        modifier
            .fillMaxSize()
            .background(Color(0xFFF0F0F0))
            .statusBarsPadding(),
    ) {
        Column(Modifier.fillMaxSize().navigationBarsPadding()) {
            ZenoraTopBar(
                title = stringResource(R.string.blessing_history_title),
                onBack = onBack,
                backContentDescription = stringResource(R.string.blessing_back_accessibility_label),
            )
            AppRefreshContainer(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.weight(1f),
                enabled = !isLoading && selected == null,
            ) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 20.dp, top = 27.dp, end = 20.dp, bottom = 34.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // Item ids are the grid keys, so they must be unique; lazy grids reject
                    // duplicate keys.
                    items(items, key = { it.id }) { item ->
                        BlessingHistoryCard(
                            item = item,
                            onClick = {
                                showingBack = false
                                selected = item
                            },
                        )
                    }
                }
            }
        }
        errorMessage?.let { message ->
            AppErrorBanner(
                message = message,
                retryTitle = stringResource(R.string.common_retry),
                onRetry = onRetry,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
        AppLoadingOverlay(
            visible = isLoading,
            message = stringResource(R.string.common_loading),
        )
        selected?.let { item ->
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).clickable { selected = null },
            )
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(y = 14.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {
                        // Consumes taps so they don't reach the scrim behind.
                    },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                HistoryDetailCard(
                    item = item,
                    showingBack = showingBack,
                    onFlip = { showingBack = !showingBack },
                    onDetail = { showDeityDetail(item) },
                )
                // The fulfil button appears only when the caller supplies a handler.
                onFulfill?.let { fulfill ->
                    val vowed = item.isVowed
                    // A vowed item keeps the button visible but disabled and at 40% alpha. An
                    // unvowed one closes the bubble first, then reports the item id to the caller.
                    Surface(
                        onClick = {
                            selected = null
                            fulfill(item.id)
                        },
                        modifier = Modifier.padding(top = 18.dp).size(width = 98.dp, height = 32.dp),
                        enabled = !vowed,
                        shape = RoundedCornerShape(16.dp),
                        color = Color(0xFF313131).copy(alpha = if (vowed) 0.4f else 1f),
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text = stringResource(
                                    if (item.isVowed) {
                                        R.string.blessing_history_fulfilled
                                    } else {
                                        R.string.blessing_history_fulfill
                                    },
                                ),
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp),
                                color = Color.White.copy(alpha = 0.72f),
                                fontFamily = zenoraSerif,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = detailActionFontSize,
                                lineHeight = detailActionLineHeight,
                                textAlign = TextAlign.Center,
                                softWrap = false,
                                maxLines = 1,
                                overflow = TextOverflow.Clip,
                                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                            )
                        }
                    }
                }
            }
            // Deity detail overlay above the bubble.
            if (deityDetailVisible) {
                // Drawn after the bubble, so it sits on top of it. It receives the item's name and
                // image plus the loaded detail, which is null until the request succeeds. Its
                // dismiss lambda only hides the overlay; the selection stays open.
                BlessingDeityDetailOverlay(
                    item.name,
                    item.imageUrl,
                    null,
                    deityDetail,
                    { deityDetailVisible = false },
                )
            }
        }
    }
}

/**
 * Renders one grid tile as a parchment card with the deity image, name plate and vertical prayer
 * block, plus an outlined detail pill below it. The fixed 343dp height is the 300dp card, the
 * pill's 11dp top padding and its 32dp height (300 + 11 + 32), so every grid row lines up.
 */
@Composable
private fun BlessingHistoryCard(
    item: BlessingHistoryItem,
    onClick: () -> Unit,
) {
    // Children are absolutely positioned by top padding inside the 300dp card, not stacked.
    Column(Modifier.fillMaxWidth().height(343.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.fillMaxWidth().height(300.dp)) {
            Image(
                painter = painterResource(R.drawable.blessing_parchment),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            // Deity image loaded through the app-wide image manager.
            RemoteImage(
                imageManager = AppServices.imageManager,
                url = item.imageUrl,
                placeholder = R.drawable.blessing_guanyin_line,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 24.dp)
                    .size(width = 97.dp, height = 112.dp),
                contentScale = ContentScale.Fit,
                targetDecodeWidthPx = 384,
                targetDecodeHeightPx = 448,
            )
            // Name plate flanked by the decorations.
            Row(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 137.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painterResource(R.drawable.blessing_deity_left_decoration), null, Modifier.size(17.dp, 4.dp))
                Text(
                    text = item.name,
                    color = Color(0xFF9C3B20),
                    fontFamily = zenoraSerif,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Image(painterResource(R.drawable.blessing_deity_right_decoration), null, Modifier.size(17.dp, 4.dp))
            }
            // Prayer block: vertical mantra columns beside the vertical title.
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 160.dp)
                    .size(width = 77.dp, height = 104.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // 52dp fits exactly five 10.4dp mantra columns, and 104dp fits exactly ten 10.4dp
                // rows.
                HistoryVerticalMantra(item.sanskritBlessing, Modifier.size(width = 52.dp, height = 104.dp))
                HistoryVerticalTitle(stringResource(R.string.blessing_result_prayer_title), Modifier.size(width = 12.dp, height = 58.4.dp))
            }
        }
        // Transparent outlined detail pill.
        Surface(
            onClick = onClick,
            modifier = Modifier.padding(top = 11.dp).size(width = 88.dp, height = 32.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color.Transparent,
            border = androidx.compose.foundation.BorderStroke(0.8.dp, Color.Black.copy(alpha = 0.8f)),
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.blessing_history_detail),
                    modifier = Modifier.fillMaxWidth().padding(start = 5.dp),
                    color = BlessingDWS.Colors.textPrimary,
                    fontFamily = zenoraSerif,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
            }
        }
    }
}

/**
 * Flips the bubble card around the Y axis over 400ms, showing the front until the halfway point
 * and the back after it. The back is pre-rotated 180° so that, once the outer layer has turned
 * 180°, its content reads the right way round rather than mirrored. cameraDistance is scaled by
 * density so the perspective looks the same on every screen. Tapping either face's flip button
 * toggles showingBack in the parent, which retargets the animation.
 */
@Composable
private fun HistoryDetailCard(
    item: BlessingHistoryItem,
    showingBack: Boolean,
    onFlip: () -> Unit,
    onDetail: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val rotation by animateFloatAsState(
        targetValue = if (showingBack) 180f else 0f,
        animationSpec = tween(400),
        label = "blessing-card-flip",
    )
    Box(
        modifier
            .size(width = 246.dp, height = 447.dp)
            .graphicsLayer {
                rotationY = rotation
                cameraDistance = 12f * density
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The swap happens at 90°, when the card is edge-on and neither face is visible, so the
        // change of content cannot be seen.
        if (rotation <= 90f) {
            BlessingHistoryFront(item = item, onFlip = onFlip, onDetail = onDetail, modifier = Modifier.fillMaxSize())
        } else {
            BlessingHistoryBack(
                item = item,
                onFlip = onFlip,
                modifier = Modifier.fillMaxSize().graphicsLayer { rotationY = 180f },
            )
        }
    }
}

/**
 * Lays out the bubble's front face, a larger version of the grid tile. It has a 512×640 decode
 * target, a 44dp-high detail target that calls onDetail, a 100×122dp prayer block and a flip
 * button. Each element is placed by a fixed top padding from the card's top edge. The flip button
 * sits 18dp above the bottom of the 447dp card.
 */
@Composable
private fun BlessingHistoryFront(
    item: BlessingHistoryItem,
    onFlip: () -> Unit,
    onDetail: () -> Unit,
    modifier: Modifier,
) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(R.drawable.blessing_parchment),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        RemoteImage(
            imageManager = AppServices.imageManager,
            url = item.imageUrl,
            placeholder = R.drawable.blessing_guanyin_line,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 28.dp)
                .size(width = 136.dp, height = 158.dp),
            contentScale = ContentScale.Fit,
            targetDecodeWidthPx = 512,
            targetDecodeHeightPx = 640,
        )
        Row(
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 184.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(painterResource(R.drawable.blessing_deity_left_decoration), null, Modifier.size(27.dp, 5.dp))
            Text(
                text = item.name,
                color = Color(0xFF9C3B20),
                fontFamily = zenoraSerif,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Image(painterResource(R.drawable.blessing_deity_right_decoration), null, Modifier.size(27.dp, 5.dp))
        }
        // Outlined 88×24 detail pill inside a 44dp-high touch target.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 197.dp)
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
                    Text(
                        text = stringResource(R.string.blessing_history_detail),
                        modifier = Modifier.fillMaxWidth().padding(start = 5.dp),
                        color = BlessingDWS.Colors.textPrimary,
                        fontFamily = zenoraSerif,
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                    )
                }
            }
        }
        // Prayer block: vertical mantra columns beside the vertical title.
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 247.dp)
                .size(width = 100.dp, height = 122.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 74dp holds seven 10.4dp columns of 72.8dp. The mantra is still split into five
            // columns, so they fill only the right-hand 52dp of the slot. With ten rows of 104dp
            // in a 122dp height, the block starts at (122 − 104) / 2 = 9dp.
            HistoryVerticalMantra(item.sanskritBlessing, Modifier.size(width = 74.dp, height = 122.dp))
            HistoryVerticalTitle(stringResource(R.string.blessing_result_prayer_title), Modifier.width(18.dp))
        }
        HistoryFlipButton(onClick = onFlip, modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-18).dp))
    }
}

/**
 * Lays out the bubble's back face: the formatted creation time at the top, the scrolling
 * explanation text in the middle, and the same flip button at the bottom. The 70dp vertical
 * padding keeps the scroll area clear of both ends. The date sits at 35dp from the top. The 44dp
 * flip button, raised 18dp, occupies the bottom 18–62dp, still inside the 70dp band. Long
 * explanations scroll instead of overlapping either element.
 */
@Composable
private fun BlessingHistoryBack(
    item: BlessingHistoryItem,
    onFlip: () -> Unit,
    modifier: Modifier,
) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(R.drawable.blessing_parchment),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        Text(
            text = formatBlessingHistoryDate(item.createdAt),
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 35.dp),
            color = Color(0xFF9C3B20),
            fontFamily = zenoraSerif,
            fontSize = 12.sp,
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 30.dp, vertical = 70.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Text(
                text = item.sanskritExplain,
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                color = Color(0xFF9C3B20),
                fontFamily = zenoraSerif,
                fontSize = 12.sp,
                lineHeight = 19.sp,
            )
        }
        HistoryFlipButton(onClick = onFlip, modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-18).dp))
    }
}

/**
 * Wraps the 24dp flip icon in a 44dp square, so the tap target is larger than the drawn icon. The
 * content description gives the icon a spoken label.
 */
@Composable
private fun HistoryFlipButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier.size(44.dp).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(R.drawable.blessing_card_flip_icon),
            contentDescription = stringResource(R.string.blessing_history_flip),
            modifier = Modifier.size(24.dp),
        )
    }
}

/**
 * Draws the mantra as vertical columns with a native Paint. The text is split by
 * balancedVerticalColumns with the arguments 10 and 5, and the split is re-run only when the text
 * changes. Columns are placed right to left, each 10.4dp wide, and each column is centred
 * vertically on its own. For a 52dp box, column 0 is centred at 52 − 5.2 = 46.8dp and column 4 at
 * 52 − 46.8 = 5.2dp. Glyphs stack downwards in 10.4dp rows. The drawn text is not exposed to
 * accessibility.
 */
@Composable
private fun HistoryVerticalMantra(text: String, modifier: Modifier) {
    val columns = remember(text) { balancedVerticalColumns(text, 10, 5) }
    Box(
        modifier.drawWithCache {
            val columnWidth = 10.4.dp.toPx()
            val lineHeight = 10.4.dp.toPx()
            // The Paint is built inside drawWithCache, so it is rebuilt only when the size or the
            // state it reads changes, not on every frame.
            val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = AndroidColor.rgb(0x38, 0x3b, 0x43)
                textSize = 8.sp.toPx()
                typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
                textAlign = Paint.Align.CENTER
            }
            onDrawBehind {
                columns.forEachIndexed { column, glyphs ->
                    val x = size.width - columnWidth * (column + 0.5f)
                    val columnHeight = glyphs.size * lineHeight
                    // Clamping at zero keeps a column taller than the box pinned to the top
                    // instead of starting above it. Any overflow runs off the bottom edge.
                    val top = ((size.height - columnHeight) / 2f).coerceAtLeast(0f)
                    // drawText positions glyphs by their baseline. The row midpoint plus 3dp
                    // places each baseline below the row's centre, so the glyph looks centred in
                    // its 10.4dp row. In row 0 of an unshifted column, that baseline is at 5.2 + 3
                    // = 8.2dp.
                    glyphs.forEachIndexed { row, glyph ->
                        drawContext.canvas.nativeCanvas.drawText(glyph, x, top + (row + 0.5f) * lineHeight + 3.dp.toPx(), label)
                    }
                }
            }
        },
    )
}

/**
 * Draws up to four characters of the title stacked top to bottom, centred horizontally, after
 * stripping all whitespace. Each character gets a 14.6dp slot starting 8dp from the top, with its
 * baseline 70% of the way down the slot. For index 0 that is 8 + 10.22 = 18.22dp; for index 1 it
 * is 8 + 14.6 + 10.22 = 32.82dp. Characters past the fourth are dropped silently.
 */
@Composable
private fun HistoryVerticalTitle(text: String, modifier: Modifier) {
    val glyphs = remember(text) { text.filterNot(Char::isWhitespace).take(4).toList() }
    Box(
        modifier.drawWithCache {
            val slot = 14.6.dp.toPx()
            val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = AndroidColor.rgb(0x9c, 0x3b, 0x20)
                textSize = 11.8.sp.toPx()
                typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
            }
            onDrawBehind {
                glyphs.forEachIndexed { index, glyph ->
                    drawContext.canvas.nativeCanvas.drawText(glyph.toString(), size.width / 2f, 8.dp.toPx() + index * slot + slot * 0.70f, label)
                }
            }
        },
    )
}

/**
 * Turns a server timestamp into a short localised month, day and time. Each pattern is tried in
 * order, parsing in UTC with Locale.US, and the first that succeeds wins. The offset patterns must
 * come first: SimpleDateFormat.parse(String) accepts trailing text, so a plain pattern would match
 * an input with an offset and ignore it. If none matches, the string is returned with T replaced
 * by a space and cut to 16 characters. For an ISO-style input, that leaves the date, hours and
 * minutes.
 */
private fun formatBlessingHistoryDate(value: String): String {
    val locale = Locale.getDefault()
    val date = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
    ).firstNotNullOfOrNull { pattern ->
        runCatching {
            // A fresh formatter is built for each attempt, because SimpleDateFormat is not
            // thread-safe. runCatching turns a parse failure into null, so the next pattern gets
            // tried.
            SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
        }.getOrNull()
    } ?: return value.replace("T", " ").take(16)
    // Chinese and Japanese locales get a month-day form with the 月 and 日 characters; every other
    // language gets an abbreviated month name.
    val pattern = if (locale.language in setOf("zh", "ja")) "M月d日 HH:mm" else "MMM d, HH:mm"
    // No time zone is set on this formatter, so the UTC instant is shown in the device's default
    // time zone.
    return SimpleDateFormat(pattern, locale).format(date)
}
