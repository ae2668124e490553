/*
 * Wraps the flow controller's continueQuestion call as a no-argument callback.
 */
package com.dalroza.zenora.feature.onboarding

internal class ContinueQuestionAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() = controller.continueQuestion()
}
