/*
 * Pairs a line name with its meaning; either may be null.
 */
package com.dalroza.zenora.feature.divination

data class DivinationSupportingLineAnalysis(
    val lineName: String?,
    val meaning: String?,
)
