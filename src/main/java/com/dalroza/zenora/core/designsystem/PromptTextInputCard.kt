/*
 * Draws a rounded prompt card: a multi-line text field sits above a bottom bar that shows either a
 * speech-input bar or a character count with microphone and send buttons. The caller owns the text
 * and every flag, and the card only shows the values it is given. Each edit is cut to maxLength
 * before it reaches onTextChanged. The private icon button turns a null callback into a disabled
 * button.
 */
package com.dalroza.zenora.core.designsystem

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

/**
 * characterCount is shown exactly as passed and is not worked out from text. maxLength has no
 * default even though it comes after modifier, so a positional call must also pass modifier.
 */
@Composable
fun PromptTextInputCard(
    text: String,
    placeholder: String,
    characterCount: String,
    onTextChanged: (String) -> Unit,
    sendContentDescription: String,
    microphoneContentDescription: String,
    sendEnabled: Boolean,
    onSend: (() -> Unit)?,
    modifier: Modifier = Modifier,
    maxLength: Int,
    onMicrophone: (() -> Unit)? = null,
    speechListening: Boolean = false,
    speechLevel: Float = 0f,
    onCancelSpeech: (() -> Unit)? = null,
    onStopSpeech: (() -> Unit)? = null,
    height: Dp = 247.dp,
    containerColor: Color = Color.White.copy(alpha = 0.60f),
    borderColor: Color? = null,
    showMicrophone: Boolean = true
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(16.dp))
            .then(
                if (borderColor != null) {
                    // The border uses the same 16dp shape as the clip so it follows the rounded
                    // corners. With a null borderColor the chain gets a plain Modifier and nothing
                    // is added.
                    Modifier.border(0.5.dp, borderColor, RoundedCornerShape(16.dp))
                } else {
                    Modifier
                }
            )
            .background(containerColor)
    ) {
        // The 52dp bottom padding is the 44dp bottom bar plus 8dp, so typed text never runs under
        // the buttons. The take in onValueChange cuts pasted input: with maxLength 500, a paste
        // that brings the text to 520 characters reports only the first 500.
        BasicTextField(
            value = text,
            onValueChange = { onTextChanged(it.take(maxLength)) },
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 52.dp),
            enabled = !speechListening,
            readOnly = false,
            textStyle = TextStyle(
                color = zenoraTextPrimary,
                fontSize = 16.sp,
                fontFamily = zenoraSerif
            ),
            decorationBox = { innerTextField ->
                if (text.isEmpty() && !speechListening) {
                    // The placeholder appears only when the text is empty and no speech is being
                    // captured. It is drawn before innerTextField, so both start at the same
                    // corner.
                    Text(
                        text = placeholder,
                        color = zenoraTextSecondary,
                        fontSize = 16.sp
                    )
                }
                innerTextField()
            }
        )

        // The speech bar needs both callbacks. If either one is null while speechListening is
        // true, the normal bar is shown, but the text field stays disabled.
        if (speechListening && onCancelSpeech != null && onStopSpeech != null) {
            AppSpeechInputBar(
                level = speechLevel,
                onCancel = onCancelSpeech,
                onStop = onStopSpeech,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 8.dp, end = 8.dp, bottom = 8.dp)
            )
        } else {
            // SpaceBetween keeps the count at the start and the button group at the end.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(44.dp)
                    .padding(start = 16.dp, end = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = characterCount,
                    color = zenoraTextSecondary,
                    fontSize = 12.sp
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // showMicrophone removes the button altogether. A null onMicrophone instead
                    // keeps the button visible but disabled.
                    if (showMicrophone) {
                        PromptIconButton(
                            icon = R.drawable.ic_mic,
                            contentDescription = microphoneContentDescription,
                            enabled = onMicrophone != null,
                            onClick = onMicrophone
                        )
                    }
                    // Send is enabled only when sendEnabled is true and onSend is not null.
                    PromptIconButton(
                        icon = R.drawable.ic_send,
                        contentDescription = sendContentDescription,
                        enabled = sendEnabled && onSend != null,
                        onClick = onSend,
                        dark = true
                    )
                }
            }
        }
    }
}

/**
 * Draws a 28dp circular button with an 18dp icon. It is dark without a border when dark is true,
 * and otherwise white with a faint border.
 */
@Composable
private fun PromptIconButton(
    @DrawableRes icon: Int,
    contentDescription: String,
    enabled: Boolean,
    onClick: (() -> Unit)?,
    dark: Boolean = false
) {
    // Dark button without border; light button is white with a thin border.
    val background = if (dark) Color(0xFF313131) else Color.White
    // Only the dark button fades to 0.35 alpha when it is disabled. The light button stays fully
    // opaque, and only its click handling is turned off. A null onClick also sets enabled to
    // false, so the safe-call wrapper never runs.
    Surface(
        modifier = Modifier.size(28.dp),
        shape = CircleShape,
        color = background.copy(alpha = if (enabled || !dark) 1f else 0.35f),
        border = if (dark) null else BorderStroke(1.dp, Color.Black.copy(alpha = 0.10f)),
        onClick = { onClick?.invoke() },
        enabled = enabled && onClick != null
    ) {
        Box(contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(icon),
                contentDescription = contentDescription,
                modifier = Modifier.size(18.dp)
            )
        }
    }
}
