/*
 * Renders the meditation feedback slot as a lazy list item: a text input card with send and
 * microphone actions, then a fixed confirmation row once feedback is submitted. Every piece of
 * state is a MutableState holder owned by the caller and shared with FeedbackSubmitAction, which
 * sets the submitting flag and passes the flags on to FeedbackSubmitted. Because the item reads
 * these holders while composing, changing them recomposes it into the spinner overlay or the
 * confirmation row.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.PromptTextInputCard
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * Keeps no state of its own; the fields are read for rendering or passed straight into
 * FeedbackSubmitAction, so the caller's holders are the single source for text, flags, error and
 * request handle.
 */
internal class MeditationCompletionItemContent(
    private val feedbackSubmittedState: MutableState<Boolean>,
    private val feedbackState: MutableState<String>,
    private val feedbackSubmittingState: MutableState<Boolean>,
    private val feedbackAPI: MeditationArrangeAPI,
    private val session: MeditationArrangedSession,
    private val errorMessageState: MutableState<String?>,
    private val unknownError: String,
    private val feedbackRequestState: MutableState<APICancellable?>
) {
    /**
     * Reads feedbackSubmittedState and feedbackSubmittingState during composition, so Compose
     * redraws this item whenever either flag changes.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The fixed 110dp height matches the card's height, so switching to the confirmation
        // row keeps the list layout unchanged.
        Box(
            modifier = Modifier
                .padding(top = 26.dp)
                .fillMaxWidth()
                .height(110.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Nothing in this class sets the flag back to false, so the input card only returns if
            // other code clears it.
            if (feedbackSubmittedState.value) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White.copy(alpha = 0.55f))
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon is decorative, so contentDescription is null and screen readers
                    // rely on the text beside it.
                    Image(
                        painter = painterResource(R.drawable.meditation_completion_feedback_received),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp)
                    )
                    Text(
                        text = stringResource(R.string.meditation_completion_feedback_received),
                        color = zenoraTextPrimary,
                        fontSize = 15.sp,
                        fontFamily = zenoraSerif
                    )
                }
            } else {
                // Read once so the shown text and the send-enabled check use the same value in
                // this composition.
                val currentFeedback = feedbackState.value
                // The counter passes the current length and the limit to the format string, so 42
                // typed characters give the arguments 42 and 150; maxLength uses the same 150.
                // sendEnabled mirrors the check in FeedbackSubmitAction: isNotBlank matches a
                // non-empty trimmed text, so "  " keeps send disabled. The text handler is
                // remembered, but a new FeedbackSubmitAction is built on every recomposition.
                PromptTextInputCard(
                    text = currentFeedback,
                    placeholder = stringResource(R.string.meditation_completion_feedback_placeholder),
                    characterCount = stringResource(
                        R.string.meditation_completion_character_count,
                        feedbackState.value.length,
                        150
                    ),
                    onTextChanged = remember { FeedbackTextChanged(feedbackState) },
                    sendContentDescription = stringResource(R.string.meditation_completion_send),
                    microphoneContentDescription = stringResource(R.string.meditation_completion_microphone),
                    sendEnabled = currentFeedback.isNotBlank() && !feedbackSubmittingState.value,
                    onSend = FeedbackSubmitAction(
                        feedbackAPI,
                        session,
                        feedbackState,
                        feedbackSubmittingState,
                        errorMessageState,
                        feedbackSubmittedState,
                        unknownError,
                        feedbackRequestState
                    ),
                    modifier = Modifier.fillMaxSize(),
                    maxLength = 150,
                    height = 110.dp,
                    containerColor = Color.Transparent,
                    borderColor = Color.Black.copy(alpha = 0.2f)
                )
                // Dims the input card while the feedback request is in flight
                if (feedbackSubmittingState.value) {
                    // Declared after the card inside the same Box, so it stacks on top and covers
                    // the whole card while submitting.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color.White.copy(alpha = 0.7f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner is centred on the overlay and goes away as soon as the
                        // submitting flag turns false.
                        CircularProgressIndicator(
                            modifier = Modifier.size(26.dp),
                            color = zenoraTextPrimary,
                            strokeWidth = 2.dp
                        )
                    }
                }
            }
        }
    }
}
