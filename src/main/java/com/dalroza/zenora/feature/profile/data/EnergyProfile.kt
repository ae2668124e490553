/*
 * A required core element plus per-element states, which default to an empty list.
 */
package com.dalroza.zenora.feature.profile.data

data class EnergyProfile(
    val coreElement: String,
    val elements: List<EnergyElementState> = emptyList()
)
