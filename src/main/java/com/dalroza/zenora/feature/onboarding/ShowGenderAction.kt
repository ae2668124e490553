/*
 * Callback that moves the onboarding flow to the gender step.
 */
package com.dalroza.zenora.feature.onboarding

internal class ShowGenderAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() = controller.showStep(OnboardingStep.Gender)
}
