package com.dalroza.zenora.feature.divination

/**
 * The value is nullable, so a field can carry a label without any value.
 */
private data class DeepField(
    val label: String,
    val value: String?
)
