package com.dalroza.zenora.feature.meditation

// Builds the content string sent to the backend from the mood and the reason.
data class MeditationPracticeContext(
    val mood: MeditationMood?,
    val reason: String?,
) {
    fun backendContent(): String {
        val lines = buildList {
            mood?.let { add("Current feeling: ${it.routeValue}.") }
            // The reason is trimmed; a blank reason adds nothing.
            reason?.trim()?.takeIf(String::isNotEmpty)?.let { add("Reason: $it") }
        }
        // With neither mood nor reason, the result is an empty string.
        return lines.joinToString(" ")
    }
}
