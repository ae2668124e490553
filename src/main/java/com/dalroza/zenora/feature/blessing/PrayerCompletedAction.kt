/*
 * Ends a prayer ritual by logging a successful completion, then clearing the playing flag and
 * marking the prayer completed.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.analytics.AnalyticsService

internal class PrayerCompletedAction(private val ritualPlaying: MutableState<Boolean>, private val completed: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The result status is always logged as success.
        AnalyticsService.log(AnalyticsService.Event.PrayerCompleted, mapOf(AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("success")))
        ritualPlaying.value = false
        completed.value = true
    }
}
