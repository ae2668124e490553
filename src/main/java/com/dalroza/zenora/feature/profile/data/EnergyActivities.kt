/*
 * Holds three required text values, one each for mind, body and environment.
 */
package com.dalroza.zenora.feature.profile.data

data class EnergyActivities(
    val mind: String, val body: String, val environment: String
)
