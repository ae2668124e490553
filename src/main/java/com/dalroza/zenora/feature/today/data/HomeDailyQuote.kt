/*
 * Holds one quote's code, text and source, each possibly empty but never null.
 */
package com.dalroza.zenora.feature.today.data

data class HomeDailyQuote(
    val code: String,
    val content: String,
    val source: String
)
