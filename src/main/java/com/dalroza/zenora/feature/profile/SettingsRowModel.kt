package com.dalroza.zenora.feature.profile

/**
 * detail, toggle and onClick default to null, showsChevron to true.
 */
internal data class SettingsRowModel(
    val title: Int,
    val detail: String? = null,
    val toggle: Boolean? = null,
    val showsChevron: Boolean = true,
    val onClick: (() -> Unit)? = null
)
