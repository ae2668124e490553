/*
 * Names a fixed set of integer status codes; from looks up a case by its number.
 */
package com.dalroza.zenora.core.networking

enum class FrontAPIStatusCode(val value: Int) {
    TokenExpired(11_290_001),
    InvalidToken(11_290_002),
    TokenMissing(11_290_003),
    RefreshTokenExpired(11_290_004),
    PermissionDenied(11_290_064),
    InvalidParameter(11_290_065),
    BenefitQuotaExceeded(11_290_066),
    BenefitDailyLimitExceeded(11_290_067),
    MembershipRequired(11_290_111),
    TooManyRequests(11_290_112),
    RequestInProgress(11_290_113),
    MessageTooLong(11_290_114),
    ZenMasterReportTargetInvalid(11_290_361);

    companion object {
        /**
         * Scans entries in order and returns null for any number not listed, so unknown codes stay
         * unmapped.
         */
        fun from(value: Int): FrontAPIStatusCode? =
            entries.firstOrNull { it.value == value }
    }
}
