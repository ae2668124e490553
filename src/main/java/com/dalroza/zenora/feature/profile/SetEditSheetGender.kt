/*
 * Callback object that selects the gender edit sheet by passing Gender to setEditSheet.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class SetEditSheetGender(
    val editSheet: MutableState<PersonalEditSheet?>,
) : () -> Unit {
    override fun invoke() {
        setEditSheet(editSheet, PersonalEditSheet.Gender)
    }
}
