/*
 * Renders a screen where the user enters blessing text by typing or by speech, then either
 * requests generation or, once the quota is used up, a quota purchase. The entered text lives in
 * saveable local state; the parent supplies the seed text, selected template code, remaining
 * count, generating flag and error, and receives every action through nullable callbacks. Keyboard
 * edits and speech results both pass through one change handler, which also tells the parent to
 * drop a selected template once the text diverges from the seed. The send icon and the large
 * button both submit the trimmed text with the template code.
 */
package com.dalroza.zenora.feature.blessing

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.PromptTextInputCard
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.speech.rememberSpeechInputSession
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import com.dalroza.zenora.ui.theme.ZenoraSerif

@Composable
fun BlessingInputScreen(
    onBack: () -> Unit,
    onChooseTemplate: (() -> Unit)? = null,
    onHistory: (() -> Unit)? = null,
    onGenerate: ((String, String?) -> Unit)? = null,
    initialText: String = "",
    selectedTemplateCode: String? = null,
    onTemplateCleared: (() -> Unit)? = null,
    onQuotaPurchase: (() -> Unit)? = null,
    showsPurchaseOption: Boolean = true,
    remainingCount: Int? = null,
    isGenerating: Boolean = false,
    errorMessage: String? = null,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // English input gets a longer character limit than other languages.
    val language = LocalConfiguration.current.locales[0]?.language
    // A null language falls back to the empty string, so it gets 300; "en" from an "en-US" locale
    // gets 500, and "fr" gets 300.
    val maxLength = if ((language ?: "") == "en") 500 else 300

    // rememberSaveable keeps typed text across configuration changes, so initialText only seeds
    // the first composition; later seeds arrive through the effect below.
    var text by rememberSaveable { mutableStateOf(initialText) }
    // Re-runs whenever the parent passes a new initialText, for example after a template is
    // chosen; blank seeds are ignored so clearing the seed never wipes what the user typed.
    LaunchedEffect(initialText) {
        if (initialText.isNotBlank() && initialText != text) {
            text = initialText
        }
    }
    // The trimmed text gates sending and is what gets submitted: "  hi " sends "hi", and
    // whitespace-only input keeps both send controls disabled.
    val normalizedText = text.trim()
    // Only an exact 0 counts as depleted; a null count means unknown and still allows generation.
    val isQuotaDepleted = remainingCount == 0
    val context = LocalContext.current
    // Messages are resolved here during composition because the Toast callbacks run later, outside
    // composition, where stringResource cannot be called.
    val speechFailedMessage = stringResource(R.string.speech_input_failed)
    val speechPermissionDeniedMessage = stringResource(R.string.speech_input_permission_denied)
    // Shared by typing and speech. With a template selected, any value different from the seed,
    // even one extra character, calls onTemplateCleared, while the edited text stays in the field.
    val handleTextChange: (String) -> Unit = { value ->
        text = value
        if (selectedTemplateCode != null && value != initialText) {
            onTemplateCleared?.invoke()
        }
    }
    // The session receives the current text and the length limit and reports results through
    // handleTextChange, so dictated text also clears a selected template; failures only show a
    // short toast.
    val speech = rememberSpeechInputSession(
        currentText = text,
        maxLength = maxLength,
        languageTag = AppServices.languageManager.requestLanguageTag(),
        onTextChanged = handleTextChange,
        onPermissionDenied = {
            Toast.makeText(context, speechPermissionDeniedMessage, Toast.LENGTH_SHORT).show()
        },
        onRecognitionError = {
            Toast.makeText(context, speechFailedMessage, Toast.LENGTH_SHORT).show()
        },
    )

    Box(modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.drawable.blessing_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Scrolls vertically and is padded for the status bar, navigation bar and keyboard so the
        // input and buttons stay reachable while typing.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .imePadding(),
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.blessing_back_accessibility_label),
                onBack = onBack,
                trailingContent = {
                    TemplateButton(onClick = onChooseTemplate)
                },
            )
            Text(
                text = stringResource(R.string.blessing_title),
                color = ZenoraTextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 20.dp),
            )
            Text(
                text = stringResource(R.string.blessing_subtitle),
                color = ZenoraTextSecondary,
                fontSize = 14.sp,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 4.dp),
            )
            // The send icon ignores microphone state, unlike the large button; the microphone
            // action toggles between start and stop depending on whether the session is listening.
            PromptTextInputCard(
                text = text,
                placeholder = stringResource(R.string.blessing_text_placeholder),
                characterCount = stringResource(
                    R.string.blessing_character_count,
                    text.length,
                    maxLength,
                ),
                onTextChanged = handleTextChange,
                sendContentDescription = stringResource(R.string.blessing_generate_button),
                microphoneContentDescription = stringResource(
                    R.string.blessing_microphone_accessibility_label,
                ),
                sendEnabled = normalizedText.isNotEmpty() && !isGenerating && !isQuotaDepleted,
                onSend = when {
                    // Without a generate callback the card gets no send action at all.
                    onGenerate == null -> null
                    else -> ({ onGenerate(normalizedText, selectedTemplateCode) })
                },
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp),
                maxLength = maxLength,
                onMicrophone = if (speech.isListening) speech.stop else speech.start,
                speechListening = speech.isListening,
                speechLevel = speech.level,
                onCancelSpeech = speech.cancel,
                onStopSpeech = speech.stop,
            )
            // The button is hidden only when the quota is depleted and no purchase option is
            // offered; with remainingCount 0 and showsPurchaseOption false, no button remains to
            // generate or buy.
            if (!isQuotaDepleted || showsPurchaseOption) {
                GenerateButton(
                    enabled = if (isQuotaDepleted) {
                        // In purchase mode the text is irrelevant; the button needs a purchase
                        // callback and stays disabled while generating or listening.
                        onQuotaPurchase != null && !isGenerating && !speech.isListening
                    } else {
                        // Generation needs non-empty trimmed text and a callback, and is blocked
                        // while a request runs or dictation is still writing into the field.
                        normalizedText.isNotEmpty() && onGenerate != null &&
                            !isGenerating && !speech.isListening
                    },
                    onClick = {
                        if (isQuotaDepleted) {
                            onQuotaPurchase?.invoke()
                        } else {
                            onGenerate?.invoke(normalizedText, selectedTemplateCode)
                        }
                    },
                    remainingCount = remainingCount,
                    isQuotaDepleted = isQuotaDepleted,
                    modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 32.dp),
                )
            }
            // Clickable only when onHistory is given; clipping before clickable keeps the press
            // ripple rounded, and the inner padding enlarges the touch area.
            Text(
                text = stringResource(R.string.blessing_history),
                color = ZenoraTextPrimary,
                fontSize = 14.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 16.dp, bottom = 24.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .let { base -> if (onHistory == null) base else base.clickable(onClick = onHistory) }
                    .padding(horizontal = 16.dp, vertical = 4.dp),
            )
        }
        // The banner appears only when both a message and a retry action exist, and it is drawn
        // over the top of the scrolling content.
        if (errorMessage != null && onRetry != null) {
            AppErrorBanner(
                message = errorMessage,
                retryTitle = stringResource(R.string.common_retry),
                onRetry = onRetry,
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
        // Placed last in the Box so it draws above the content and the error banner while
        // generation runs.
        AppLoadingOverlay(
            visible = isGenerating,
            message = stringResource(R.string.blessing_generating),
        )
    }
}

/**
 * Disabled when no callback is given; the Surface's click wrapper then never fires. Its width only
 * has a minimum, so the single-line label with visible overflow widens the button instead of
 * wrapping.
 */
@Composable
private fun TemplateButton(onClick: (() -> Unit)?) {
    Surface(
        onClick = { onClick?.invoke() },
        enabled = onClick != null,
        shape = RoundedCornerShape(16.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, ZenoraTextPrimary),
        modifier = Modifier
            .height(32.dp)
            .widthIn(min = 86.dp),
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.padding(horizontal = 18.dp),
        ) {
            Text(
                text = stringResource(R.string.blessing_choose_template),
                color = ZenoraTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Visible,
            )
        }
    }
}

/**
 * The corner radius is half of the 67 dp height, giving a pill shape, and the fill drops to 45
 * percent alpha when disabled. The label switches to the get-more text when the quota is depleted.
 */
@Composable
private fun GenerateButton(
    enabled: Boolean,
    onClick: () -> Unit,
    remainingCount: Int?,
    isQuotaDepleted: Boolean,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(33.5.dp),
        color = Color(0xFF313131).copy(alpha = if (enabled) 1f else 0.45f),
        modifier = modifier
            .fillMaxWidth()
            .height(67.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = stringResource(
                    if (isQuotaDepleted) {
                        R.string.blessing_get_more_button
                    } else {
                        R.string.blessing_generate_button
                    },
                ),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The count serves as both plural selector and format argument, so 3 picks the
            // matching plural form showing 3, and 0 still goes through the plural resource; a null
            // count shows the unknown-count text instead.
            val remainingText = remainingCount?.let { count ->
                pluralStringResource(R.plurals.blessing_remaining_count, count, count)
            } ?: stringResource(R.string.blessing_remaining_unknown)
            Text(
                text = remainingText,
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
