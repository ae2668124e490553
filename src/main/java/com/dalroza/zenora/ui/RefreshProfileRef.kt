/*
 * Wraps the data state's profile refresh as a no-argument callback.
 */
package com.dalroza.zenora.ui

internal class RefreshProfileRef(
    private val dataState: MainDataState,
) : () -> Unit {
    override operator fun invoke() {
        dataState.refreshProfile()
    }
}
