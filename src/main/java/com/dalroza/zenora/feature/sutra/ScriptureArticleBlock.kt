/*
 * One content block: type is a required string, while all six other fields are nullable and may be
 * absent.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureArticleBlock(
    val type: String,
    val text: String?,
    val url: String?,
    val passageCode: String?,
    val scriptureTitle: String?,
    val scriptureTitleOriginal: String?,
    val passageContent: String?,
)
