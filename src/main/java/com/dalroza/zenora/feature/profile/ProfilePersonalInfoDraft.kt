/*
 * Holds an editable snapshot of a user's gender and birth details, built from a profile that may
 * be absent.
 */
package com.dalroza.zenora.feature.profile

import com.dalroza.zenora.core.user.UserBirthLocation
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday
import com.dalroza.zenora.core.user.UserProfile

data class ProfilePersonalInfoDraft(
    val gender: Int,
    val birthday: UserBirthday?,
    val birthTime: UserBirthTime?,
    val birthLocation: UserBirthLocation?,
) {
    companion object {
        fun from(user: UserProfile?): ProfilePersonalInfoDraft {
            // When user is null, gender falls back to 0 and the three birth fields are null.
            return ProfilePersonalInfoDraft(
                gender = user?.gender ?: 0,
                birthday = user?.birthday,
                birthTime = user?.birthTime,
                birthLocation = user?.birthLocation,
            )
        }
    }
}
