/*
 * Onboarding dismiss callback that does nothing when invoked.
 */
package com.dalroza.zenora.ui

internal object OnboardingDismissAction : () -> Unit {
    override fun invoke() = Unit
}
