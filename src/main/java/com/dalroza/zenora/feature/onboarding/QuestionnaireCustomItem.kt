/*
 * Renders the free-text custom answer of a questionnaire list as a single-line outlined field. The
 * caller fixes the current text, selection flag, callbacks, list state and visible options at
 * construction, and invoke draws the field inside a lazy list item. When the field gains focus,
 * the custom option is selected through onToggle if it is not already selected. After a short
 * delay, the list then scrolls to the row at index visibleOptions.size.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class QuestionnaireCustomItem(
    private val customText: String,
    private val onCustomText: (String) -> Unit,
    private val customSelected: Boolean,
    private val onToggle: (OnboardingOption) -> Unit,
    private val customOption: OnboardingOption,
    private val coroutineScope: CoroutineScope,
    private val optionListState: LazyListState,
    private val visibleOptions: List<OnboardingOption>,
) {
    /**
     * Each call reads the constructor values, so the focus check sees the customSelected snapshot
     * taken when this object was built.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        val customFieldShape: RoundedCornerShape = RoundedCornerShape(16.dp)
        OutlinedTextField(
            value = customText,
            onValueChange = onCustomText,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .onFocusChanged { focusState: FocusState ->
                    if (focusState.isFocused) {
                        // This guard stops a repeat focus event from calling onToggle while the
                        // custom option is already selected.
                        if (!customSelected) {
                            onToggle(customOption)
                        }
                        // Launching in the supplied scope lets the suspending scroll animation run
                        // after this focus callback has returned.
                        coroutineScope.launch {
                            // The scroll starts 120 ms after focus, inside the coroutine rather
                            // than directly in the focus callback.
                            delay(120L)
                            // The custom field sits right after the visible options.
                            optionListState.animateScrollToItem(visibleOptions.size)
                        }
                    }
                    return@onFocusChanged Unit
                },
            enabled = true,
            readOnly = false,
            placeholder = {
                val placeholderText: String = customOption.title.ifBlank {
                    // The string resource is used only when the option title is empty or
                    // whitespace.
                    stringResource(R.string.onboarding_custom_placeholder)
                }
                Text(
                    text = placeholderText,
                    color = zenoraTextPrimary.copy(alpha = 0.34f),
                    fontSize = 14.sp,
                    fontFamily = zenoraSerif,
                )
                Unit
            },
            singleLine = true,
            shape = customFieldShape,
            colors = OutlinedTextFieldDefaults
                .colors(
                    focusedContainerColor = Color.White.copy(alpha = 0.8f),
                    unfocusedContainerColor = Color.White.copy(alpha = 0.8f),
                    focusedBorderColor = zenoraTextPrimary.copy(alpha = 0.8f),
                    unfocusedBorderColor = zenoraTextPrimary.copy(alpha = 0.4f),
                ),
        )
    }
}
