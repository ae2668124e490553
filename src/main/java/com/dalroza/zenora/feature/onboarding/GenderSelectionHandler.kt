/*
 * Forwards each selected gender number straight to the controller's setGender.
 */
package com.dalroza.zenora.feature.onboarding

internal class GenderSelectionHandler(private val controller: OnboardingFlowController) : (Int) -> Unit {
    override fun invoke(gender: Int) {
        controller.setGender(gender)
    }
}
