/*
 * A shared no-op callback for any slot that requires a () -> Unit.
 */
package com.dalroza.zenora.feature.divination

internal object DivinationQuestionEmptyAction : () -> Unit {
    override fun invoke() {}
}
