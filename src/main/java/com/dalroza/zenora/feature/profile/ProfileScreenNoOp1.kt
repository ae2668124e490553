/*
 * Supplies a shared click action that does nothing when invoked.
 */
package com.dalroza.zenora.feature.profile

internal object ProfileScreenNoOp1 : () -> Unit {
    override fun invoke() = Unit
}
