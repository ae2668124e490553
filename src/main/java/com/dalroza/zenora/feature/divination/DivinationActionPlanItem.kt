/*
 * Holds one plan step's stage, action, condition and reason, each nullable.
 */
package com.dalroza.zenora.feature.divination

data class DivinationActionPlanItem(
    val stage: String?,
    val action: String?,
    val condition: String?,
    val reason: String?
)
