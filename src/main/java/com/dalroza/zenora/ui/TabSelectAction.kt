/*
 * Click handler for one tab that calls onSelect with its index only when the tab is not already
 * selected.
 */
package com.dalroza.zenora.ui

internal class TabSelectAction(
    private val selected: Boolean,
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override operator fun invoke() {
        if (!selected) {
            onSelect(index)
        }
    }
}
