/*
 * Maps an onboarding option to its key string, used as its identity.
 */
package com.dalroza.zenora.feature.onboarding

private object OptionKeySelector : Function1<OnboardingOption, String> {
    override fun invoke(option: OnboardingOption): String = option.key
}
