/*
 * Callback object that selects the birthday edit sheet by passing Birthday to setEditSheet.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class SetEditSheetBirthday(
    val editSheet: MutableState<PersonalEditSheet?>,
) : () -> Unit {
    override fun invoke() {
        setEditSheet(editSheet, PersonalEditSheet.Birthday)
    }
}
