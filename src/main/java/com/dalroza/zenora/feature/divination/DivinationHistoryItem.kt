/*
 * Holds one history entry: its record id, an optional question and language, and its creation time
 * as a string.
 */
package com.dalroza.zenora.feature.divination

data class DivinationHistoryItem(
    val recordId: Long,
    val question: String?,
    val language: String?,
    val createdAt: String,
)
