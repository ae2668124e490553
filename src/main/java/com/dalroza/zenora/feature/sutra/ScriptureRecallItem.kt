/*
 * Pairs a passage code and translation with its scripture's title.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureRecallItem(
    val passageCode: String,
    val translation: String,
    val scriptureTitle: String
)
