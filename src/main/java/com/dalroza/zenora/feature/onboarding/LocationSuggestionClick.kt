/*
 * Builds the click handler for one location suggestion, which passes the item to the onboarding
 * flow controller only when the suggestion is valid.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager

@Composable
internal fun rememberSuggestionClick(
    item: GeoSearchItem,
    controller: OnboardingFlowController,
    focusManager: FocusManager,
    valid: Boolean,
): () -> Unit {
    // Invalid suggestions ignore the click.
    return {
        if (valid) {
            focusManager.clearFocus()
            controller.selectLocation(item)
        }
    }
}
