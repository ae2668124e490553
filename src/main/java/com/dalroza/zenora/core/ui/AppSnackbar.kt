/*
 * Shows a short message in a popup pinned to the bottom of the window, lifted above the navigation
 * bar, and hides it after a timeout, after a downward swipe or after its optional action is
 * tapped. Visibility and drag distance are Compose state keyed to the trimmed message, so a new
 * message rebuilds them and shows again. The bottom inset is read in pixels from the host view's
 * root window insets and converted to dp for padding. Once hidden, the popup stays composed but
 * draws nothing until the message text changes.
 */
package com.dalroza.zenora.core.ui

import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.dalroza.zenora.ui.theme.zenoraSerif
import kotlinx.coroutines.delay

@Composable
fun AppSnackbar(
    message: String,
    modifier: Modifier = Modifier,
    actionTitle: String? = null,
    durationMillis: Long = 3_200L,
    onAction: (() -> Unit)? = null,
) {
    // Trimming means " Saved " and "Saved" count as the same message, and whitespace-only text
    // renders nothing at all.
    val normalizedMessage = message.trim()
    if (normalizedMessage.isEmpty()) {
        return
    }

    // Passing the same text again keeps an already dismissed snackbar hidden, since the remembered
    // state survives; only different trimmed text resets it to true.
    var visible by remember(normalizedMessage) { mutableStateOf(true) }
    // Holds the pixel sum of the current drag, positive downward, so an up-then-down gesture
    // cancels out.
    var draggedDistance by remember(normalizedMessage) { mutableFloatStateOf(0f) }
    val hostView = LocalView.current
    val density = LocalDensity.current
    // Read during composition so the first frame already has padding; it is 0 while the view has
    // no root insets.
    var navigationBarInsetPx by remember(hostView) {
        mutableIntStateOf(hostNavigationBarInset(hostView))
    }
    val navigationBarInset = with(density) { navigationBarInsetPx.toDp() }

    // Reads the inset again after composition, once for each host view, when the view is more
    // likely attached.
    LaunchedEffect(hostView) {
        navigationBarInsetPx = hostNavigationBarInset(hostView)
    }

    // For example, with 3_200 the snackbar hides 3.2 s after this message appears; a new message
    // or a new duration restarts the full wait.
    LaunchedEffect(normalizedMessage, durationMillis) {
        delay(durationMillis)
        visible = false
    }

    // Non-focusable, so the screen underneath keeps focus and input; clipping is disabled and the
    // bottom padding alone keeps the bar clear of the navigation bar.
    Popup(
        alignment = Alignment.BottomCenter,
        properties = PopupProperties(
            focusable = false,
            clippingEnabled = false,
        ),
    ) {
        // Both enter and exit slide by the content's full height, so the bar moves fully in from
        // below and back out.
        AnimatedVisibility(
            visible = visible,
            enter =
                slideInVertically(
                    initialOffsetY = { fullHeight -> fullHeight },
                    animationSpec = spring(dampingRatio = 0.9f, stiffness = 520f),
                ) + fadeIn(animationSpec = tween(220)),
            exit =
                slideOutVertically(
                    targetOffsetY = { fullHeight -> fullHeight },
                    animationSpec = tween(220),
                ) + fadeOut(animationSpec = tween(180)),
        ) {
            // With a 48 px inset at density 2, the bottom padding is 24 dp + 12 dp = 36 dp; the
            // caller's modifier is applied before this width and padding.
            Box(
                modifier =
                    modifier
                        .fillMaxWidth()
                        .padding(
                            start = 18.dp,
                            end = 18.dp,
                            bottom = navigationBarInset + 12.dp,
                        ),
                contentAlignment = Alignment.TopStart,
            ) {
                // Drag handling restarts for each new message. Release after a net downward drag
                // over 24 dp hides the bar, which is 72 px at density 3; shorter drags only reset
                // the sum.
                Surface(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp)
                            .pointerInput(normalizedMessage) {
                                // Swiping down far enough dismisses the snackbar.
                                detectVerticalDragGestures(
                                    onDragStart = {
                                        draggedDistance = 0f
                                    },
                                    onVerticalDrag = { change, dragAmount ->
                                        change.consume()
                                        draggedDistance += dragAmount
                                    },
                                    onDragEnd = {
                                        if (draggedDistance > 24.dp.toPx()) {
                                            visible = false
                                        }
                                        draggedDistance = 0f
                                    },
                                )
                            },
                    shape = RoundedCornerShape(18.dp),
                    color = Color(0xE02F2F2F),
                    shadowElevation = 12.dp,
                ) {
                    Row(
                        modifier = Modifier.padding(start = 18.dp, top = 13.dp, end = 12.dp, bottom = 13.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Weight gives the message all width the action leaves, wrapping up to
                        // three lines.
                        Text(
                            text = normalizedMessage,
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontFamily = zenoraSerif,
                            lineHeight = 20.sp,
                            maxLines = 3,
                        )

                        // The action appears only when the title is non-blank and a callback
                        // exists; otherwise tapping does nothing special.
                        if (actionTitle != null && !actionTitle.isBlank() && onAction != null) {
                            Text(
                                text = actionTitle,
                                modifier =
                                    Modifier
                                        .padding(start = 12.dp)
                                        .pointerInput(actionTitle) {
                                            // The outer 12 dp start padding sits outside the tap
                                            // area, while the inner padding enlarges it. The tap
                                            // hides the bar before running the callback.
                                            detectTapGestures {
                                                visible = false
                                                onAction()
                                            }
                                        }
                                        .padding(horizontal = 8.dp, vertical = 6.dp),
                                color = Color.White,
                                fontSize = 14.sp,
                                fontFamily = zenoraSerif,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns the navigation bar's bottom inset in pixels, or 0 when the view has no root insets, such
 * as before it is attached.
 */
private fun hostNavigationBarInset(view: View): Int {
    val insets = ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.navigationBars())
    return insets?.bottom ?: 0
}
