/*
 * Wraps the data state's profile refresh as a no-argument callback for chat.
 */
package com.dalroza.zenora.ui

internal class ChatRefreshProfileRef(
    private val dataState: MainDataState,
) : () -> Unit {
    override operator fun invoke() {
        dataState.refreshProfile()
    }
}
