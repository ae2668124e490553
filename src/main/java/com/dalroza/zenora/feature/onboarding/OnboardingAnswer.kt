/*
 * One submitted answer: a question key and the options chosen for it, as built by submitAnswers.
 */
package com.dalroza.zenora.feature.onboarding

data class OnboardingAnswer(
    val questionKey: String,
    val options: List<OnboardingAnswerOption>,
)
