/*
 * Holds a cast's record id, its benHexagram and an optional bianHexagram.
 */
package com.dalroza.zenora.feature.divination

data class DivinationCastResult(
    val recordId: Long,
    val benHexagram: DivinationHexagram,
    val bianHexagram: DivinationHexagram?
)
