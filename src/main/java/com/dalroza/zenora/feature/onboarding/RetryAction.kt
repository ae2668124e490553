/*
 * Retry callback: each call invokes controller.retry() once.
 */
package com.dalroza.zenora.feature.onboarding

internal class RetryAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() {
        controller.retry()
    }
}
