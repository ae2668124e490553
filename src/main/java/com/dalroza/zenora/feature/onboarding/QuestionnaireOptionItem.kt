/*
 * Renders one questionnaire option row by index. The row is marked selected when its key is in the
 * selected set, and it shows a lock unless the question is a goal.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class QuestionnaireOptionItem(
    private val items: List<OnboardingOption>,
    private val selected: Set<String>,
    private val isGoal: Boolean,
    private val onToggle: (OnboardingOption) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this lookup throws.
        val option: OnboardingOption = items[index]
        QuestionnaireOption(
            option = option,
            selected = selected.contains(option.key),
            showLock = !isGoal,
            onClick = {
                onToggle(option)
            },
        )
    }
}
