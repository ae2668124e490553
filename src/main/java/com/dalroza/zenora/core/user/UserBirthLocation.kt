/*
 * Birth place with its timezone and coordinates, which toJson turns into the birthLocation object
 * sent in profile updates.
 */
package com.dalroza.zenora.core.user

import org.json.JSONObject

data class UserBirthLocation(
    val place: String,
    val timezone: String,
    val latitude: Double,
    val longitude: Double,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("place", place)
        .put("timezone", timezone)
        .put("latitude", latitude)
        .put("longitude", longitude)
}
