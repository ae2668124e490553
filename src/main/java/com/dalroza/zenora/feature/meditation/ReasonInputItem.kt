/*
 * Renders a single-line text field inside a lazy list item, where the user types a free-text
 * reason that is reported with the current mood. The typed text lives in the shared otherReason
 * state, which the field both reads and writes, so whoever holds that state sees each keystroke.
 * Gaining focus launches a short delayed scroll on the supplied coroutine scope. The keyboard's
 * Done action either submits the trimmed text or only drops focus.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds what the field needs when it is composed. The mood may be null and is passed on unchanged
 * with any submitted reason.
 */
internal class ReasonInputItem(
    private val otherReason: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val focusManager: FocusManager,
    private val onReasonSelected: (MeditationMood?, String) -> Unit,
    private val mood: MeditationMood?,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .onFocusChanged { focusState ->
                // Scroll the input field into view once it gains focus.
                if (focusState.isFocused) {
                    // The scroll runs in the given scope because animateScrollToItem is a suspend
                    // function and cannot be called directly from the focus callback.
                    coroutineScope.launch {
                        // Waits 120 milliseconds, then scrolls to the index equal to the number of
                        // MeditationReason entries, so with five entries the target is item index
                        // 5.
                        delay(120)
                        listState.animateScrollToItem(MeditationReason.entries.size)
                    }
                }
            }
        val textStyle = TextStyle(
            color = zenoraTextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        val shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp)
        val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
        // Input is trimmed first. Whitespace-only text such as "   " becomes empty and only clears
        // focus, so nothing is reported, while "  tired " is sent as "tired".
        val keyboardActions = KeyboardActions(
            onDone = {
                val reason = otherReason.value.trim()
                if (reason.isEmpty()) {
                    focusManager.clearFocus()
                } else {
                    onReasonSelected(mood, reason)
                }
            },
        )
        // The container is the same translucent white whether focused or not, and the indicator
        // lines are transparent, so focusing leaves the field's look unchanged.
        val colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.White.copy(alpha = 0.42f),
            unfocusedContainerColor = Color.White.copy(alpha = 0.42f),
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )
        TextField(
            value = otherReason.value,
            onValueChange = { otherReason.value = it },
            modifier = modifier,
            textStyle = textStyle,
            placeholder = { MeditationReasonOtherPlaceholder() },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            shape = shape,
            colors = colors,
        )
    }
}
