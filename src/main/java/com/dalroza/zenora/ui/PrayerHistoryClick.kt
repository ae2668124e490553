/*
 * Logs the prayer history event and then navigates to the blessing history route. The log runs
 * first, so it is recorded even if navigation throws.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination

internal class PrayerHistoryClick(
    private val navController: NavHostController,
) {
    operator fun invoke() {
        AnalyticsService.log(AnalyticsService.Event.PrayerHistoryViewed)
        navController.navigate(AppDestination.BlessingHistory.route)
    }
}
