/*
 * Holds the whole onboarding screen as one immutable value: the current step, the questions and
 * the answers chosen for them, the profile draft, location search input and results, the computed
 * energy profile and today's reading, and the progress and failure flags.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.feature.profile.data.TodayEnergyReading

/**
 * With every default, it starts at the Goal step with nothing chosen, loaded or failed. Selections
 * keep a set per key, so a repeated choice is stored once.
 */
data class OnboardingUiState(
    val step: OnboardingStep = OnboardingStep.Goal,
    val questions: List<OnboardingQuestion> = emptyList(),
    val selections: Map<String, Set<String>> = emptyMap(),
    val customText: Map<String, String> = emptyMap(),
    val draft: OnboardingProfileDraft = OnboardingProfileDraft(),
    val locationQuery: String = "",
    val locations: List<GeoSearchItem> = emptyList(),
    val selectedLocation: GeoSearchItem? = null,
    val profile: EnergyProfile? = null,
    val today: TodayEnergyReading? = null,
    val blocking: Boolean = false,
    val geoSearching: Boolean = false,
    val failure: OnboardingFailure? = null,
    val failureMessage: String? = null,
    val analysisDataReady: Boolean = false,
    val analysisVideoReady: Boolean = false,
    val answerSubmissionPending: Boolean = false,
    val geoResults: List<GeoSearchItem> = emptyList(),
    val selectedItem: GeoSearchItem? = null,
    val submitFailed: Boolean = false,
)
