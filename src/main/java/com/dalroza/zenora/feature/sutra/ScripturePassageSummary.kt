/*
 * Pairs a passage code with its translation, as listed in pages.
 */
package com.dalroza.zenora.feature.sutra

data class ScripturePassageSummary(
    val passageCode: String,
    val translation: String
)
