/*
 * Stores at most two loaded scene recommendations, dropping sutra ones unless they are allowed.
 */
package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.recommendations.SceneRecommendation

private class RecommendationsLoaded(
    private val allowsSutraRecommendations: Boolean,
    private val recommendations: androidx.compose.runtime.MutableState<List<SceneRecommendation>>
) : (Result<List<SceneRecommendation>>) -> Unit {
        override fun invoke(result: Result<List<SceneRecommendation>>) {
        // A failed result becomes an empty list, which clears any shown recommendations; the type
        // check ignores case, so "Sutra" is also dropped.
        val loaded = result.getOrDefault(emptyList<SceneRecommendation>())
            .filter { item -> allowsSutraRecommendations || !item.type.equals("sutra", ignoreCase = true) }
            .take(2)
        recommendations.value = loaded

    }
}
