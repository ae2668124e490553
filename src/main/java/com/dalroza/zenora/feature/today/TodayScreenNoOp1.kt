/*
 * A callback that does nothing when invoked, usable wherever () -> Unit is required.
 */
package com.dalroza.zenora.feature.today

internal object TodayScreenNoOp1 : () -> Unit {
    override fun invoke() = Unit
}
