/*
 * Birth details gathered during onboarding; beginAnalysis does nothing while birthday is null, and
 * gender starts at 1.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.user.UserBirthLocation
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday

data class OnboardingProfileDraft(
    val birthday: UserBirthday? = null,
    val birthTime: UserBirthTime? = null,
    val gender: Int = 1,
    val birthLocation: UserBirthLocation? = null,
)
