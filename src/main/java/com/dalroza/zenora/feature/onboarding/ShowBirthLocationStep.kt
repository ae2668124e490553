/*
 * Gender page continue callback that moves the flow to the BirthLocation step.
 */
package com.dalroza.zenora.feature.onboarding

internal class ShowBirthLocationStep(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() {
        controller.showStep(OnboardingStep.BirthLocation)
    }
}
