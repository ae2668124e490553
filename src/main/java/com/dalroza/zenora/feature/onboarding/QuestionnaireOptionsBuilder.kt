/*
 * A function over a lazy list scope that adds one keyed row per visible option, then, only for
 * goal questions that have a custom option, one free-text row. Each row's content comes from
 * QuestionnaireOptionItem or QuestionnaireCustomItem, which receive the shared selection state and
 * callbacks.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/** Fills the questionnaire list with one row per option and, for goals, a free-text row. */
internal class QuestionnaireOptionsBuilder(
    private val visibleOptions: List<OnboardingOption>,
    private val isGoal: Boolean,
    private val customOption: OnboardingOption?,
    private val selected: Set<String>,
    private val onToggle: (OnboardingOption) -> Unit,
    private val customText: String,
    private val onCustomText: (String) -> Unit,
    private val customSelected: Boolean,
    private val coroutineScope: CoroutineScope,
    private val optionListState: LazyListState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Row keys come from each option's key, so those keys must be unique within
        // visibleOptions, since Compose rejects duplicate lazy list keys.
        lazyListScope.items(
            count = visibleOptions.size,
            key = { index -> visibleOptions[index].key },
            contentType = { null },
        ) { optionIndex ->
            QuestionnaireOptionItem(visibleOptions, selected, isGoal, onToggle)(this, optionIndex)
        }
        // This row is added after the option rows, so it sits at index visibleOptions.size; with
        // three options it is the fourth item.
        if (isGoal && customOption != null) {
            // The custom- prefix keeps this key apart from an option row whose key equals
            // customOption.key.
            lazyListScope.item(key = "custom-${customOption.key}") {
                QuestionnaireCustomItem(customText, onCustomText, customSelected, onToggle, customOption, coroutineScope, optionListState, visibleOptions)(this)
            }
        }
    }
}
