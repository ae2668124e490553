/*
 * Holds the parsed deep reading of today's energy, including its nested activity suggestions.
 */
package com.dalroza.zenora.feature.profile.data

data class TodayEnergyDeepReading(
    val date: String,
    val dayElement: String,
    val title: String,
    val overview: String,
    val reason: String,
    val emotionPattern: String,
    val opportunity: String,
    val caution: String,
    val activities: EnergyActivities
)
