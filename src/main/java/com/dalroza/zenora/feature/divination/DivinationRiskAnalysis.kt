/*
 * Holds a single risk entry, and any of its four fields may be null.
 */
package com.dalroza.zenora.feature.divination

data class DivinationRiskAnalysis(
    val risk: String?,
    val reason: String?,
    val signal: String?,
    val response: String?,
)
