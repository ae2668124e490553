/*
 * Decides which refresh stage to show and how long a refresh must stay visible.
 */
package com.dalroza.zenora.core.ui

object AppRefreshPolicy {
    const val minimumRefreshingDurationMillis: Long = 650L

    fun displayState(
        isRefreshing: Boolean,
        distanceFraction: Float,
    ): AppRefreshDisplayState =
        when {
            // An active refresh wins whatever the pull distance.
            isRefreshing -> AppRefreshDisplayState.Refreshing
            distanceFraction >= 1f -> AppRefreshDisplayState.Ready
            else -> AppRefreshDisplayState.Pulling
        }

    /**
     * Started at 1000 and now 1200 gives 650 - 200 = 450; once 650 ms have passed the result
     * clamps to 0.
     */
    fun remainingDurationMillis(
        startedAtMillis: Long,
        nowMillis: Long,
    ): Long = (minimumRefreshingDurationMillis - (nowMillis - startedAtMillis))
        .coerceAtLeast(0L)
}
