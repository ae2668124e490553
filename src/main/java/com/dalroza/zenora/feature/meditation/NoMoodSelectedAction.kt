/*
 * A no-argument action that reports a cleared mood by passing null.
 */
package com.dalroza.zenora.feature.meditation

private class NoMoodSelectedAction(
    private val onMoodSelected: (MeditationMood?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onMoodSelected(null)
    }
}
