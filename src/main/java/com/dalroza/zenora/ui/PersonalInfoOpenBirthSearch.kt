/*
 * Opens the birth-location search route; the selection made there comes back through the shared
 * draft state rather than a navigation result.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class PersonalInfoOpenBirthSearch(
    private val navController: NavHostController,
) : (() -> Unit) {
    override fun invoke() {
        navController.navigate(AppDestination.ProfileBirthLocationSearch.route)
    }
}
