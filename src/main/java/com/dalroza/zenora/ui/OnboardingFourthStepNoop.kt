/*
 * Callback for the fourth onboarding step that does nothing when invoked.
 */
package com.dalroza.zenora.ui

internal object OnboardingFourthStepNoop : () -> Unit {
    override fun invoke() = Unit
}
