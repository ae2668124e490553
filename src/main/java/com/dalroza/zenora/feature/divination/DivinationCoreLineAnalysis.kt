/*
 * Holds nullable text fields describing one line's analysis against the question.
 */
package com.dalroza.zenora.feature.divination

data class DivinationCoreLineAnalysis(
    val lineName: String?,
    val meaning: String?,
    val relationToQuestion: String?,
    val keyConflict: String?,
    val implication: String?
)
