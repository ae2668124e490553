/*
 * Renders the recommendation at a given list index as a card with a 19dp top gap, and forwards
 * taps to onRecommendation with that recommendation.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.core.recommendations.SceneRecommendation

class RecommendationItem(
    private val items: List<SceneRecommendation>,
    private val onRecommendation: (SceneRecommendation) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val recommendation = items[index]
        // Keyed on the callback and the item, so the same click lambda is reused across
        // recompositions until either of them changes.
        val openRecommendation = remember(onRecommendation, recommendation) {
            { onRecommendation(recommendation) }
        }
        RecommendationCard(
            item = recommendation,
            onClick = openRecommendation,
            modifier = Modifier.padding(top = 19.dp)
        )
    }
}
