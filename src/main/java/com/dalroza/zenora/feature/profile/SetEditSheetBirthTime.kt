/*
 * Callback object that selects the birth-time edit sheet by passing BirthTime to setEditSheet.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class SetEditSheetBirthTime(
    val editSheet: MutableState<PersonalEditSheet?>,
) : () -> Unit {
    override fun invoke() {
        setEditSheet(editSheet, PersonalEditSheet.BirthTime)
    }
}
