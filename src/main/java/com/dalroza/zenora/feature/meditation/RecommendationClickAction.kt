/*
 * Turns a scene recommendation click into a no-argument callback that passes the item's type to
 * onRecommendation.
 */
package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.recommendations.SceneRecommendation

private class RecommendationClickAction(
    private val onRecommendation: (String) -> Unit,
    private val item: SceneRecommendation
) : () -> Unit {
    override fun invoke() {
        onRecommendation(item.type)
    }
}
