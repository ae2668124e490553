/*
 * Holds a wisdom entry's display texts, icon and optional click action.
 */
package com.dalroza.zenora.feature.wisdom

internal data class WisdomFeature(
    val title: String,
    val subtitle: String,
    val icon: Int,
    val onClick: (() -> Unit)?,
)
