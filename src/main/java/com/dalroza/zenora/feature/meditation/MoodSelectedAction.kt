/*
 * Wraps a mood callback and a fixed mood into a no-argument action.
 */
package com.dalroza.zenora.feature.meditation

private class MoodSelectedAction(
    private val onMoodSelected: (MeditationMood) -> Unit,
    private val mood: MeditationMood,
) : () -> Unit {
    override fun invoke() {
        onMoodSelected(mood)
    }
}
