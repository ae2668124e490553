/*
 * Turns the picker's 12-hour hour, period and minute state into a 24-hour UserBirthTime and passes
 * it to the confirm callback.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.user.UserBirthTime

internal class BirthTimeConfirmAction(
    private val onConfirm: (UserBirthTime) -> Unit,
    private val hour12: MutableState<Int>,
    private val period: MutableState<String>,
    private val minute: MutableState<Int>,
) : () -> Unit {
    /**
     * For example, hour 7 with "PM" gives 7 + 12 = 19, and any period other than exactly "PM" adds
     * nothing.
     */
    override fun invoke() {
        // 12-hour clock to 24-hour: 12 AM -> 0, 12 PM -> 12
        val hour24 = hour12.value % 12 + if (period.value == "PM") 12 else 0
        onConfirm(UserBirthTime(hour24, minute.value))
    }
}
