/*
 * Back action for personal info: asks MainDataState to refresh the profile, then pops the back
 * stack, in that order.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class PersonalInfoRefreshAndPop(
    private val dataState: MainDataState,
    private val navController: NavHostController,
) : (() -> Unit) {
    override fun invoke() {
        dataState.refreshProfile()
        navController.popBackStack()
    }
}
