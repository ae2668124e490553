/*
 * Wraps the data state's pull-to-refresh for today as a no-argument callback.
 */
package com.dalroza.zenora.ui

internal class PullToRefreshTodayRef(
    private val dataState: MainDataState,
) : () -> Unit {
    override operator fun invoke() {
        dataState.pullToRefreshToday()
    }
}
