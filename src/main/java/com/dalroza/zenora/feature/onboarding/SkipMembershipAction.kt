/*
 * Closing the membership offer logs a skipped event with result status close, then finishes
 * onboarding through the controller.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.analytics.AnalyticsService

internal class SkipMembershipAction(private val controller: OnboardingFlowController) : () -> Unit {
    override fun invoke() {
        AnalyticsService.log(AnalyticsService.Event.OnboardingMembershipSkipped, mapOf(AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("close")))
        controller.finish()
    }
}
