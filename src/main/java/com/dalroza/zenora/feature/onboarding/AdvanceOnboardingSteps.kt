package com.dalroza.zenora.feature.onboarding

import kotlinx.coroutines.delay

// Moves past the timed intro and analysis screens once they are revealed.
internal suspend fun advanceOnboardingSteps(
    revealed: Boolean,
    state: OnboardingUiState,
    controller: OnboardingFlowController,
) {
    when {
        revealed && state.step == OnboardingStep.EnergyIntro -> {
            // delay is cancellable, so cancelling before 2 s skips the step change.
            delay(timeMillis = 2_000L)
            controller.showStep(OnboardingStep.BirthDate)
        }
        // Any other step, or revealed false, falls through with no action.
        revealed && state.step == OnboardingStep.AnalysisLoading -> {
            delay(timeMillis = 4_800L)
            controller.analysisVideoCompleted()
        }
    }
}
