/*
 * Pairs the difficulty options with the category options, each a list of ScriptureEnumItem.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureEnums(
    val difficulty: List<ScriptureEnumItem>,
    val category: List<ScriptureEnumItem>
)
