/*
 * Callback for the first onboarding step that does nothing when invoked.
 */
package com.dalroza.zenora.ui

internal object OnboardingFirstStepNoop : () -> Unit {
    override fun invoke() = Unit
}
