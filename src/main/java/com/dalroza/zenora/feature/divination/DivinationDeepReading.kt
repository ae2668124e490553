/*
 * Holds one deep divination reading as a single immutable value, covering the question, the
 * primary and transformed hexagrams, moving and core lines, and nested analyses, risks,
 * opportunities, action steps and reflection questions.
 */
package com.dalroza.zenora.feature.divination

/**
 * As a data class, equality, hashCode and copy use all these properties; text fields accept null,
 * while every list property is non-null, so callers must pass a list, even an empty one.
 */
data class DivinationDeepReading(
    val question: String?,
    val questionTags: String?,
    val primaryHexagramName: String?,
    val situationMeaning: String?,
    val transformedHexagramName: String?,
    val transformationMeaning: String?,
    val movingLines: List<Int>,
    val coreLine: Int?,
    val questionSummary: String?,
    val mainReminder: String?,
    val decisionTendency: String?,
    val currentOverview: String?,
    val advantages: List<String>,
    val limitations: List<String>,
    val mainConflict: String?,
    val overlookedFactor: String?,
    val keyChangeOverview: String?,
    val coreLineAnalysis: DivinationCoreLineAnalysis?,
    val supportingLineAnalysis: List<DivinationSupportingLineAnalysis>,
    val changeLogic: String?,
    val transformedState: String?,
    val dimensions: List<DivinationDimensionAnalysis>,
    val timelineCurrent: String?,
    val timelineNearTerm: String?,
    val timelineLongTerm: String?,
    val risks: List<DivinationRiskAnalysis>,
    val opportunities: List<DivinationOpportunityAnalysis>,
    val actionPlan: List<DivinationActionPlanItem>,
    val coreConclusion: String?,
    val reflectionQuestions: List<String>
)
