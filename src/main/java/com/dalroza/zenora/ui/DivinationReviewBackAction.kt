/*
 * Goes back from the divination review screen by popping one back-stack entry.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class DivinationReviewBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
