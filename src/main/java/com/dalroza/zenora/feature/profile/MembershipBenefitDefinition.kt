/*
 * Pairs a benefit's alias strings and title with separate standard and premium fallback values.
 */
package com.dalroza.zenora.feature.profile

internal data class MembershipBenefitDefinition(
    val aliases: List<String>,
    val title: Int,
    val standardFallback: Int,
    val premiumFallback: Int
)
