/*
 * Maps a server JSON object into an immutable user profile, throwing APIError.MissingResult when
 * the value is not a JSONObject or lacks userId or email. Optional text fields go through
 * optionalString, so missing, JSON-null or blank values become null, and nickname falls back to an
 * empty string. The nested birthday, birth time and birth location objects are each kept only when
 * their values pass range or blank checks; otherwise that field is null rather than an error.
 */
package com.dalroza.zenora.core.user

import com.dalroza.zenora.core.networking.APIError
import org.json.JSONObject

data class UserProfile(
    val id: Long,
    val email: String,
    val phone: String?,
    val nickname: String,
    val avatarUrl: String?,
    val birthday: UserBirthday?,
    val birthTime: UserBirthTime?,
    val gender: Int,
    val birthLocation: UserBirthLocation?,
    val isMember: Boolean,
    val profileCompleted: Boolean,
    val timeZone: String?,
) {
    companion object {
        fun fromJson(value: Any?): UserProfile {
            val json = value as? JSONObject ?: throw APIError.MissingResult
            // This only checks that the keys are present, so getLong can still throw a
            // JSONException if userId is not numeric.
            if (!json.has("userId") || !json.has("email")) throw APIError.MissingResult
            val birthdayJson = json.optJSONObject("birthday")
            val birthTimeJson = json.optJSONObject("birthTime")
            val locationJson = json.optJSONObject("birthLocation")
            return UserProfile(
                id = json.getLong("userId"),
                email = json.getString("email"),
                phone = json.optionalString("phone"),
                nickname = json.optionalString("nickname") ?: "",
                avatarUrl = json.optionalString("avatarUrl"),
                birthday =
                    birthdayJson?.let {
                        val year = it.optInt("year")
                        val month = it.optInt("month")
                        val day = it.optInt("day")
                        // optInt yields 0 for a missing key, so any absent part fails these checks
                        // and the whole birthday becomes null.
                        if (year > 0 && month in 1..12 && day in 1..31) UserBirthday(year, month, day) else null
                    },
                birthTime =
                    birthTimeJson?.let {
                        // The default is -1 rather than 0 because 0 is a valid hour and minute;
                        // for example, a missing minute gives -1 and drops the birth time.
                        val hour = it.optInt("hour", -1)
                        val minute = it.optInt("minute", -1)
                        if (hour in 0..23 && minute in 0..59) UserBirthTime(hour, minute) else null
                    },
                gender = json.optInt("gender", 0),
                birthLocation =
                    locationJson?.let {
                        // optString gives an empty string for a missing place, which takeIf then
                        // rejects, while absent coordinates come back from optDouble as NaN.
                        UserBirthLocation(
                            place = it.optString("place"),
                            timezone = it.optString("timezone"),
                            latitude = it.optDouble("latitude"),
                            longitude = it.optDouble("longitude"),
                        ).takeIf { location -> location.place.isNotBlank() }
                    },
                isMember = json.optBoolean("isMember", false),
                profileCompleted = json.optBoolean("profileCompleted", false),
                timeZone = json.optionalString("timeZone"),
            )
        }
    }
}
