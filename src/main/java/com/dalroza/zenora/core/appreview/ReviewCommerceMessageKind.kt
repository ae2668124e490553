/*
 * Message kinds returned for benefit and membership limit errors while commerce is off.
 */
package com.dalroza.zenora.core.appreview

enum class ReviewCommerceMessageKind {
    DailyLimit,
    UsageLimit,
}
