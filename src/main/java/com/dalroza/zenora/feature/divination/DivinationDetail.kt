/*
 * Bundles a record id with two hexagrams, the second optional, and reading progress.
 */
package com.dalroza.zenora.feature.divination

data class DivinationDetail(
    val recordId: Long,
    val benHexagram: DivinationHexagram,
    val bianHexagram: DivinationHexagram?,
    val simpleReading: String?,
    val deepReadingDone: Boolean
)
