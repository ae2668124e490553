/*
 * Wraps the flow controller's finish call as a no-argument callback.
 */
package com.dalroza.zenora.feature.onboarding

internal class FinishAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() = controller.finish()
}
