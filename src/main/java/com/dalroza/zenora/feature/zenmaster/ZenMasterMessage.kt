/*
 * Holds one chat turn; the recommendation and report message id default to null.
 */
package com.dalroza.zenora.feature.zenmaster

data class ZenMasterMessage(
    val id: Long,
    val role: ZenMasterMessageRole,
    val content: String,
    val recommendation: ZenMasterRecommendation? = null,
    val reportMessageId: Long? = null,
)
