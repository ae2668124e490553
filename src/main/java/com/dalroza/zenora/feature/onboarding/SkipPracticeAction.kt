/*
 * Skipping the practice logs a skipped event with result status skip, then moves the flow straight
 * to the path analysis step.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.analytics.AnalyticsService

internal class SkipPracticeAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() {
        AnalyticsService.log(AnalyticsService.Event.OnboardingPracticeSkipped, mapOf(AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("skip")))
        controller.showStep(OnboardingStep.PathAnalysis)
    }
}
