/*
 * Counts two messages as one report target only when both are assistant messages with equal
 * trimmed content and equal recommendation.
 */
package com.dalroza.zenora.feature.zenmaster

fun ZenMasterMessage.matchesReportTarget(other: ZenMasterMessage): Boolean =
    role == ZenMasterMessageRole.Assistant &&
        other.role == ZenMasterMessageRole.Assistant &&
        content.trim() == other.content.trim() &&
        recommendation == other.recommendation
