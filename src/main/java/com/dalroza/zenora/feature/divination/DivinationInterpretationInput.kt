/*
 * Bundles what onOpen receives to open a reading; the defaults describe a fresh casting with no
 * cached simple reading.
 */
package com.dalroza.zenora.feature.divination

data class DivinationInterpretationInput(
    val analysis: DivinationQuestionAnalysis,
    val localHexagram: SixYaoHexagram,
    val castResult: DivinationCastResult,
    val cachedSimpleReading: String? = null,
    val deepReadingDone: Boolean = false,
    val source: DivinationInterpretationSource = DivinationInterpretationSource.Casting,
)
