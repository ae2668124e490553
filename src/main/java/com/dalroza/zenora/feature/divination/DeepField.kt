/*
 * One labelled entry in a deep report card, whose value may be absent.
 */
package com.dalroza.zenora.feature.divination

internal data class DeepField(
    val label: String,
    val value: String?
)
