/*
 * Click handler that logs two analytics events and then runs the supplied callback. Both events
 * carry the entry point "now_tab".
 */
package com.dalroza.zenora.ui

import com.dalroza.zenora.core.analytics.AnalyticsService

internal class ProfileEnergyClickAction(
    private val onProfileEnergyClick: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        // The daily quote event and then the five elements event are logged before the callback
        // runs.
        AnalyticsService.log(
            event = AnalyticsService.Event.DailyQuoteCardClicked,
            parameters = mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("now_tab")),
        )
        AnalyticsService.log(
            event = AnalyticsService.Event.FiveElementsEntryClicked,
            parameters = mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("now_tab")),
        )
        onProfileEnergyClick()
    }
}
