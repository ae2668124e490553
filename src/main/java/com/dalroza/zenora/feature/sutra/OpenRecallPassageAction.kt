package com.dalroza.zenora.feature.sutra

/** Opens the passage of a recall item. */
internal class OpenRecallPassageAction(
    private val onOpenPassage: (String) -> Unit,
    private val item: ScriptureRecallItem,
) : () -> Unit {
    override fun invoke() {
        // Passes the item's passageCode to the callback unchanged, with no checks.
        onOpenPassage(item.passageCode)
    }
}
