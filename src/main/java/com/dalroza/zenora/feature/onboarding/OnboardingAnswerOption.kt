/*
 * A chosen option key, with custom text only when that option allows custom text.
 */
package com.dalroza.zenora.feature.onboarding

data class OnboardingAnswerOption(
    val optionKey: String,
    val customText: String?,
)
