/*
 * Single makes toggleOption replace the selection; Multiple makes it toggle each option.
 */
package com.dalroza.zenora.feature.onboarding

enum class OnboardingAnswerMode { Single, Multiple }
