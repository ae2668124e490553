/*
 * Forwards typed text to the controller with the question it was built for.
 */
package com.dalroza.zenora.feature.onboarding

internal class SetCustomTextHandler(private val controller: OnboardingFlowController, private val question: OnboardingQuestion) : (String) -> Unit {
    override fun invoke(it: String) = controller.setCustomText(question, it)
}
