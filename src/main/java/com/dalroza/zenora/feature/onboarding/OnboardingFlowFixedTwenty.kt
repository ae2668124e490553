/*
 * Maps any Int input to 20, ignoring the argument.
 */
package com.dalroza.zenora.feature.onboarding

internal object OnboardingFlowFixedTwenty : (Int) -> Int {
    override fun invoke(it: Int) = 20
}
