/*
 * Returns an action that pops one entry off the navigation back stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

private fun navigateBackAction(navController: NavHostController): () -> Unit = {
    navController.popBackStack()
}
