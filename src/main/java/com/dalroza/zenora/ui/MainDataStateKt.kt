/*
 * Reports an entitlement change only when both snapshots exist and premium or remaining differs.
 * For example, remaining 3 to 2 gives true, and null on either side gives false.
 */
@file:JvmName("MainDataStateKt")

package com.dalroza.zenora.ui

import com.dalroza.zenora.core.benefits.MyBenefits

fun hasEntitlementChanged(previous: MyBenefits?, updated: MyBenefits?): Boolean =
    previous != null && updated != null &&
        (updated.premium != previous.premium || updated.remaining != previous.remaining)
