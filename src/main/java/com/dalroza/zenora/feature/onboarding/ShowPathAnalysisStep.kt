/*
 * Moves the flow to PathAnalysis. BeginMeditationStep passes this as the continuation to run after
 * meditation.
 */
package com.dalroza.zenora.feature.onboarding

internal class ShowPathAnalysisStep(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() {
        controller.showStep(OnboardingStep.PathAnalysis)
    }
}
