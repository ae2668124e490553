/*
 * Holds the parsed short reading of today's energy.
 */
package com.dalroza.zenora.feature.profile.data

data class TodayEnergyReading(
    val date: String,
    val dayElement: String,
    val title: String,
    val overview: String,
    val insight: String,
    val needs: String
)
