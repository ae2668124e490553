package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class DivinationReviewRetryAction(
    private val navController: NavHostController
) : () -> Unit {
    /**
     * Every entry above the question screen, such as review, is removed.
     */
    override fun invoke() {
        // Returns to the question screen, keeping it on the back stack
        navController.popBackStack(AppDestination.DivinationQuestion.route, false)
    }
}
