package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

/** Leaving a sutra page pops one entry off the back stack. */
internal class SutraReaderBack(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
