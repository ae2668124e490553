/*
 * Forwards a no-argument callback to the data state's profile refresh.
 */
package com.dalroza.zenora.ui

internal class MainTabRefreshProfileAction(
    private val dataState: MainDataState,
) : () -> Unit {
    override fun invoke() {
        dataState.refreshProfile()
    }
}
