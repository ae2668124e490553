/*
 * Pairs a required passage code and scripture title with an optional quote, summary and reflection
 * question.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureDailyInspiration(
    val passageCode: String,
    val scriptureTitle: String,
    val keyQuote: String?,
    val shortSummary: String?,
    val reflectionQuestion: String?,
)
