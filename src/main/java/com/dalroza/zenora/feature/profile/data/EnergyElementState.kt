/*
 * Pairs an element and its label with a Double percentage; no range is enforced.
 */
package com.dalroza.zenora.feature.profile.data

data class EnergyElementState(
    val element: String, val label: String, val percentage: Double
)
