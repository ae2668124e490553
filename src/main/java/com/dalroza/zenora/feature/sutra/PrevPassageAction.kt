package com.dalroza.zenora.feature.sutra

/** Opens the previous passage, if there is one. */
internal class PrevPassageAction(
    private val detail: ScripturePassageDetail,
    private val onOpenPassage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // With no prevCode, the callback is never invoked.
        detail.prevCode?.let(onOpenPassage)
    }
}
