package com.dalroza.zenora.feature.sutra

/** Opens the next passage, if there is one. */
internal class NextPassageAction(
    private val detail: ScripturePassageDetail,
    private val onOpenPassage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // With no nextCode, the callback is never invoked.
        detail.nextCode?.let(onOpenPassage)
    }
}
