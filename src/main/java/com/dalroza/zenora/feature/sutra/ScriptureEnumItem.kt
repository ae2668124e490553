package com.dalroza.zenora.feature.sutra

/** One filter choice of the scripture library: the value sent in the list query and the label shown. */
data class ScriptureEnumItem(
    val value: String,
    val label: String,
)
