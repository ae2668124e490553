/*
 * Callback that moves the onboarding flow to the birth time step.
 */
package com.dalroza.zenora.feature.onboarding

internal class ShowBirthTimeAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() = controller.showStep(OnboardingStep.BirthTime)
}
