/*
 * Sealed set of streamed events, so a when over them can cover Text, Recommendation and Done
 * exhaustively.
 */
package com.dalroza.zenora.feature.zenmaster

sealed interface ZenMasterStreamEvent {
    data class Text(val value: String) : ZenMasterStreamEvent
    data class Recommendation(val value: ZenMasterRecommendation) : ZenMasterStreamEvent
    data object Done : ZenMasterStreamEvent
}
