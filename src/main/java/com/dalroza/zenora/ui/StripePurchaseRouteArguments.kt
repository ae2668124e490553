package com.dalroza.zenora.ui

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/** The purchase route's `benefitType` path argument: a required string. */
internal val BenefitTypeArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/** The purchase route's `bizRefId` query argument: a long, -1 when no reference is passed. */
internal val BizRefIdArgument: NavArgumentBuilder.() -> Unit = {
    type = NavType.LongType
    defaultValue = -1L
}
