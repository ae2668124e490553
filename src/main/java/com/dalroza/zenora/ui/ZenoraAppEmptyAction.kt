/*
 * Shared callback that does nothing, for places that need an empty action.
 */
package com.dalroza.zenora.ui

internal object ZenoraAppEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
