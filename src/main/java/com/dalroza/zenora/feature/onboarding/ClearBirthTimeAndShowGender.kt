/*
 * Skip handler that sets the controller's birth time to null, then shows the Gender step.
 */
package com.dalroza.zenora.feature.onboarding

internal class ClearBirthTimeAndShowGender(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() {
        controller.setBirthTime(null)
        controller.showStep(OnboardingStep.Gender)
    }
}
