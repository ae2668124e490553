/*
 * Sends a tapped option and its bound question to the controller's toggleOption.
 */
package com.dalroza.zenora.feature.onboarding

internal class ToggleOptionHandler(private val controller: OnboardingFlowController, private val question: OnboardingQuestion) : (OnboardingOption) -> Unit {
    override fun invoke(it: OnboardingOption) = controller.toggleOption(question, it)
}
