/*
 * Holds a meditation's title and summary, which are empty text when the JSON omits them.
 */
package com.dalroza.zenora.feature.today.data

data class HomeMeditation(
    val title: String,
    val summary: String
)
