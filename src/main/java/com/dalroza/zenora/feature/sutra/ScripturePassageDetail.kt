/*
 * Immutable value for one passage: its code, its place in a chapter, the text with several
 * renderings, explanations and prompts, and nullable codes of the previous and next passages.
 */
package com.dalroza.zenora.feature.sutra

data class ScripturePassageDetail(
    val passageCode: String,
    val chapterNumber: Int,
    val passageIndex: Int,
    val passageTotal: Int,
    val originalText: String,
    val ancientParse: String,
    val translation: String,
    val modernExplanation: String,
    val literalTranslation: String,
    val shortExplanation: String,
    val shortSummary: String,
    val deepExplanation: String,
    val practicePrompt: String,
    val reflectionQuestion: String,
    val keyQuote: String,
    val prevCode: String?,
    val nextCode: String?
)
