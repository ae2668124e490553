/*
 * A no-argument callback that does nothing when invoked.
 */
package com.dalroza.zenora.feature.onboarding

internal object OnboardingFlowNoopFirst : () -> Unit {
    override fun invoke() = Unit
}
