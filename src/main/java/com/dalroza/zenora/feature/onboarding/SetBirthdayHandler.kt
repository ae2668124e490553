/*
 * Forwards a chosen birthday, never null here, to the flow controller's setBirthday.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.user.UserBirthday

internal class SetBirthdayHandler(private val controller: OnboardingFlowController) : (UserBirthday) -> Unit {
    override fun invoke(birthday: UserBirthday) = controller.setBirthday(birthday)
}
