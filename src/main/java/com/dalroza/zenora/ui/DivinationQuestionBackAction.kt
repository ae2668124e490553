/*
 * Goes back from the divination question screen by popping one back-stack entry.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class DivinationQuestionBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
