/*
 * Parsed bootstrap result, where reviewMode is true unless the server sent an explicit false.
 */
package com.dalroza.zenora.core.appreview

data class AppReviewStatus(
    val reviewMode: Boolean,
)
