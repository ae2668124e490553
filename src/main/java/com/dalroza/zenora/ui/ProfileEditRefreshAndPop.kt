/*
 * Back action for profile edit: triggers a profile refresh on MainDataState and then pops the back
 * stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class ProfileEditRefreshAndPop(
    private val dataState: MainDataState,
    private val navController: NavHostController,
) : (() -> Unit) {
    override fun invoke() {
        dataState.refreshProfile()
        navController.popBackStack()
    }
}
