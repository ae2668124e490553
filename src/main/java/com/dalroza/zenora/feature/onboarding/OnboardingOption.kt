/*
 * A questionnaire choice; allowCustom marks the option that free text selects or clears.
 */
package com.dalroza.zenora.feature.onboarding

data class OnboardingOption(
    val key: String,
    val icon: String,
    val title: String,
    val subtitle: String?,
    val allowCustom: Boolean,
)
