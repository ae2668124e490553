/*
 * Hour and minute of birth. displayText zero-pads both parts, so 9 and 5 give 09:05.
 */
package com.dalroza.zenora.core.user

import org.json.JSONObject

data class UserBirthTime(
    val hour: Int,
    val minute: Int,
) {
    val displayText: String
        get() = "%02d:%02d".format(hour, minute)

    fun toJson(): JSONObject = JSONObject()
        .put("hour", hour)
        .put("minute", minute)
}
