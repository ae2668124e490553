/*
 * Logs the template button event and then navigates to the blessing template route. It does this
 * on every click, with no guard against repeated clicks.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination

internal class PrayerTemplateClick(
    private val navController: NavHostController,
) {
    operator fun invoke() {
        AnalyticsService.log(AnalyticsService.Event.PrayerTemplateButtonClicked)
        navController.navigate(AppDestination.BlessingTemplate.route)
    }
}
