/*
 * Builds an action that, when run, reads year and month as they stand then and pairs them with
 * selectedDay as it was when the action was built.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.user.UserBirthday

internal fun birthdayConfirmAction(
    onConfirm: (UserBirthday) -> Unit,
    selectedDay: Int,
    year: MutableState<Int>,
    month: MutableState<Int>,
): () -> Unit = {
    onConfirm(UserBirthday(year.value, month.value, selectedDay))
}
