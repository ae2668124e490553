/*
 * Calendar date of birth. displayText zero-pads the year to four digits and the month and day to
 * two, so a year of 987 shows as 0987.
 */
package com.dalroza.zenora.core.user

import org.json.JSONObject

data class UserBirthday(
    val year: Int,
    val month: Int,
    val day: Int,
) {
    val displayText: String
        get() = "%04d-%02d-%02d".format(year, month, day)

    fun toJson(): JSONObject = JSONObject()
        .put("year", year)
        .put("month", month)
        .put("day", day)
}
