/*
 * Passes the controller's meditation content to the outer callback, along with a continuation that
 * opens PathAnalysis.
 */
package com.dalroza.zenora.feature.onboarding

internal class BeginMeditationStep(private val onBeginMeditation: (String, () -> Unit) -> Unit, private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() {
        onBeginMeditation.invoke(controller.meditationContent(), ShowPathAnalysisStep(controller))
    }
}
