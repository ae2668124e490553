/*
 * Callback for the third onboarding step that does nothing when invoked.
 */
package com.dalroza.zenora.ui

internal object OnboardingThirdStepNoop : () -> Unit {
    override fun invoke() = Unit
}
