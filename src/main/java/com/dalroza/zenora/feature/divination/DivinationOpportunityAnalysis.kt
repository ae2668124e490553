/*
 * Holds the three texts of an opportunity reading, any of which may be null.
 */
package com.dalroza.zenora.feature.divination

data class DivinationOpportunityAnalysis(
    val opportunity: String?,
    val whyFavorable: String?,
    val howToUse: String?,
)
