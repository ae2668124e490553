/*
 * A questionnaire item whose mode decides whether picking an option replaces or toggles it.
 */
package com.dalroza.zenora.feature.onboarding

data class OnboardingQuestion(
    val key: String,
    val mode: OnboardingAnswerMode,
    val title: String,
    val options: List<OnboardingOption>,
)
