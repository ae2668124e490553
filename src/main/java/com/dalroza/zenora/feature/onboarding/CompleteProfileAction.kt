/*
 * Wraps the flow controller's completeProfile call as a no-argument callback.
 */
package com.dalroza.zenora.feature.onboarding

internal class CompleteProfileAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() = controller.completeProfile()
}
