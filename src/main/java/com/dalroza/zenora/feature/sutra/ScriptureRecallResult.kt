/*
 * Wraps a list of recall items as one result value.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureRecallResult(
    val list: List<ScriptureRecallItem>
)
