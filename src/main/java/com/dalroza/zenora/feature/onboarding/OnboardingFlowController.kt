package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.appreview.shouldRedactCommerceMessage
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.feature.profile.data.EnergyProfile

/**
 * EnergyIntro and every step after BirthLocation are left out of this set.
 */
internal val onboardingInputSteps: Set<OnboardingStep> = setOf(
    OnboardingStep.Goal,
    OnboardingStep.Transformation,
    OnboardingStep.BirthDate,
    OnboardingStep.BirthTime,
    OnboardingStep.Gender,
    OnboardingStep.BirthLocation,
)

// A profile is complete when all five elements are present and every percentage is a finite value in 0..100.
fun EnergyProfile.isCompleteForOnboarding(): Boolean {
    val requiredElements = setOf("wood", "water", "fire", "earth", "metal")
    // Lowercased so names match whatever their case; duplicates collapse in the set.
    val actualElements = elements.map { it.element.lowercase() }.toSet()
    return coreElement.lowercase() in requiredElements &&
        actualElements.containsAll(requiredElements) &&
        elements.all { state ->
            state.percentage.isFinite() && state.percentage in 0.0..100.0
        }
}

/**
 * Yields a trimmed server message only for business errors; redacted or blank messages give null.
 */
internal fun Throwable.serverBusinessMessageOrNull(): String? {
    if (shouldRedactCommerceMessage(this)) return null
    return when (this) {
        is APIError.Business -> serverMessage.trim().takeIf(String::isNotEmpty)
        is APIError.FrontBusiness -> serverMessage.trim().takeIf(String::isNotEmpty)
        else -> null
    }
}
