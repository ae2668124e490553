/*
 * Wraps the data state's refresh for today as a no-argument callback.
 */
package com.dalroza.zenora.ui

internal class RefreshTodayRef(
    private val dataState: MainDataState,
) : () -> Unit {
    override operator fun invoke() {
        dataState.refreshToday()
    }
}
