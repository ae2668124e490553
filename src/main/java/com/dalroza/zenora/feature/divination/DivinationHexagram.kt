/*
 * Holds one hexagram's binary code, King Wen number, name, upper and lower trigrams, and three
 * judgment texts.
 */
package com.dalroza.zenora.feature.divination

data class DivinationHexagram(
    val binaryCode: String,
    val kingWenId: Int,
    val name: String,
    val upperTrigram: String,
    val lowerTrigram: String,
    val judgmentZhHant: String,
    val judgmentEn: String,
    val judgmentModern: String,
)
