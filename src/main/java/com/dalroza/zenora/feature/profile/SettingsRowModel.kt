package com.dalroza.zenora.feature.profile

/**
 * Private to this file; detail, toggle and onClick default to null, showsChevron to true.
 */
private data class SettingsRowModel(
    val title: Int,
    val detail: String? = null,
    val toggle: Boolean? = null,
    val showsChevron: Boolean = true,
    val onClick: (() -> Unit)? = null
)
