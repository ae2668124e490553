/*
 * A file-private no-argument callback that does nothing when invoked.
 */
package com.dalroza.zenora.feature.onboarding

private object OnboardingFlowNoopSecond : () -> Unit {
    override fun invoke() = Unit
}
