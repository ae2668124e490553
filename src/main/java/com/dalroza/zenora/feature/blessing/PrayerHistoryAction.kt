/*
 * Logs a history-view event, then runs the supplied history callback.
 */
package com.dalroza.zenora.feature.blessing

import com.dalroza.zenora.core.analytics.AnalyticsService

internal class PrayerHistoryAction(private val onHistory: () -> Unit) : () -> Unit {
    override fun invoke() {
        AnalyticsService.log(AnalyticsService.Event.PrayerHistoryViewed)
        onHistory()
    }
}
