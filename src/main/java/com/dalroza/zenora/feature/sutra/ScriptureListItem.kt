/*
 * Short scripture entry for lists: its code, title and cover image.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureListItem(
    val scriptureCode: String,
    val title: String,
    val coverImage: String
)
