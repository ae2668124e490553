/*
 * Shows a full-screen loading layer while `visible` is true: a looping stone animation, with an
 * optional one-line message under it. The layer sits above sibling content, covers it with the app
 * background and consumes every pointer event that reaches it. Callers keep it in their layout and
 * toggle `visible` rather than adding and removing it.
 */
package com.dalroza.zenora.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

@Composable
fun AppLoadingOverlay(
    visible: Boolean,
    message: String? = null,
    modifier: Modifier = Modifier,
) {
    // Returning early emits nothing, so a hidden overlay neither draws nor blocks touches. Its
    // remembered animation is also dropped and is loaded again the next time it shows.
    if (!visible) return

    // The composition loads asynchronously, and `value` is null until the raw resource is parsed.
    // Until then only the background and message are drawn.
    val animation = rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.app_loading_stones))

    Box(
        modifier = modifier
            .fillMaxSize()
            .zIndex(1000f)
            .background(ZenoraBackground)
            .pointerInput(Unit) {
                // Swallow every touch so the content underneath can't be used while loading.
                awaitPointerEventScope {
                    // This loop never ends on its own; it stops when the pointerInput coroutine is
                    // cancelled as the overlay leaves composition.
                    while (true) {
                        // Using the Initial pass consumes each change before this box's own
                        // children would see it.
                        awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LottieAnimation(
                composition = animation.value,
                modifier = Modifier.size(44.dp),
                iterations = LottieConstants.IterateForever,
            )

            // Null and empty messages both skip the text, so no 10dp gap is left under the
            // animation.
            if (!message.isNullOrEmpty()) {
                Text(
                    text = message,
                    modifier = Modifier.padding(top = 10.dp),
                    color = ZenoraTextPrimary.copy(alpha = 0.8f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
            }
        }
    }
}
