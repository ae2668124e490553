/*
 * Carries a suggestion's category together with its display title and subtitle.
 */
package com.dalroza.zenora.feature.zenmaster

data class ZenMasterRecommendation(
    val category: ZenMasterRecommendationCategory,
    val title: String,
    val subtitle: String,
)
