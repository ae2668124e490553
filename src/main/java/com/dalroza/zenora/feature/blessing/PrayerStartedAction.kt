/*
 * Starts a prayer ritual by logging the start event and setting the shared playing flag to true.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.analytics.AnalyticsService

internal class PrayerStartedAction(private val ritualPlaying: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        AnalyticsService.log(AnalyticsService.Event.PrayerStarted)
        ritualPlaying.value = true
    }
}
