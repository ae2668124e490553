/*
 * A second callback that does nothing when invoked, also typed as () -> Unit.
 */
package com.dalroza.zenora.feature.today

internal object TodayScreenNoOp2 : () -> Unit {
    override fun invoke() = Unit
}
