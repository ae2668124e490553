/*
 * Function object that leaves the blessing template screen by popping the back stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class BlessingTemplateBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
