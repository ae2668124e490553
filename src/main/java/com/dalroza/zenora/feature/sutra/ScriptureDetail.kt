/*
 * Holds one scripture's full record, with its chapters as a list of strings and its category names
 * in one string.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureDetail(
    val scriptureCode: String,
    val title: String,
    val coverImage: String,
    val estimatedMinutes: Int,
    val sourceVersionOriginal: String,
    val sourceVersion: String,
    val difficultyName: String,
    val categoryNames: String,
    val chapters: List<String>
)
