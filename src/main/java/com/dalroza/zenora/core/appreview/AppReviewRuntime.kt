/*
 * Keeps the review mode last resolved from bootstrap in a volatile field; beginResolution clears
 * it, which turns commerce off until update runs.
 */
package com.dalroza.zenora.core.appreview

object AppReviewRuntime {
    @Volatile
    private var resolvedReviewMode: Boolean? = null

    val commerceEnabled: Boolean
        get() = isCommerceEnabled(resolvedReviewMode)

    fun beginResolution() {
        resolvedReviewMode = null
    }

    fun update(reviewMode: Boolean) {
        resolvedReviewMode = reviewMode
    }
}
