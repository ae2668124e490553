/*
 * Pairs a step name with an index; being private, it is visible only in this file.
 */
package com.dalroza.zenora.feature.onboarding

private data class OnboardingAnalyticsStep(
    val name: String,
    val index: Int,
)
