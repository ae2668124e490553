/*
 * Onboarding screens; trackStepCompleted reports the four birth screens as one analytics stage.
 */
package com.dalroza.zenora.feature.onboarding

enum class OnboardingStep {
    Goal,
    Transformation,
    EnergyIntro,
    BirthDate,
    BirthTime,
    Gender,
    BirthLocation,
    AnalysisLoading,
    EnergyReport,
    PathAnalysis,
    Membership,
}
