/*
 * Holds the question as asked and as optimized, with primary and secondary categories and their
 * names.
 */
package com.dalroza.zenora.feature.divination

data class DivinationQuestionAnalysis(
    val originalQuestion: String,
    val optimizedQuestion: String,
    val category: String,
    val categoryName: String,
    val secondaryCategory: String,
    val secondaryCategoryName: String,
)
