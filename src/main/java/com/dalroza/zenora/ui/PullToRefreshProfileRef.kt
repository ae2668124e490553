/*
 * Wraps the data state's pull-to-refresh for the profile as a no-argument callback.
 */
package com.dalroza.zenora.ui

internal class PullToRefreshProfileRef(
    private val dataState: MainDataState,
) : () -> Unit {
    override operator fun invoke() {
        dataState.pullToRefreshProfile()
    }
}
