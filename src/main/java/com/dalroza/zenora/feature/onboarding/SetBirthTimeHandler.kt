/*
 * Forwards a chosen birth time, possibly null, to the flow controller's setBirthTime.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.user.UserBirthTime

internal class SetBirthTimeHandler(private val controller: OnboardingFlowController) : (UserBirthTime?) -> Unit {
    override fun invoke(time: UserBirthTime?) = controller.setBirthTime(time)
}
