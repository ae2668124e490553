/*
 * Names the stage that failed, so retry reruns only that stage.
 */
package com.dalroza.zenora.feature.onboarding

enum class OnboardingFailure { Questionnaire, Geo, Analysis, Completion, FinalRefresh }
