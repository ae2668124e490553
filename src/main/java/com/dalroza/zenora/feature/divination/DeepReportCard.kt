/*
 * A report card with a title plus optional body text, labelled fields and ordered items, all empty
 * by default.
 */
package com.dalroza.zenora.feature.divination

internal data class DeepReportCard(
    val title: String,
    val body: String? = null,
    val fields: List<DeepField> = emptyList(),
    val orderedItems: List<String> = emptyList()
)
