/*
 * Goes back from the divination casting screen by popping one back-stack entry.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class DivinationCastingBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
