/*
 * Stores the chosen period string, and BirthTimeConfirmAction counts only exactly "PM" as
 * afternoon.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class PeriodSetter(
    private val period: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p: String) {
        period.value = p
    }
}
