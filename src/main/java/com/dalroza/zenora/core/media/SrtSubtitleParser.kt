/*
 * Splits SRT text on blank lines, builds a cue from each block's timing line and the text after
 * it, drops blocks lacking either, and sorts cues by start time.
 */
package com.dalroza.zenora.core.media

/** Parses SRT subtitle content into cues sorted by start time. */
object SrtSubtitleParser {
    /**
     * Hours, minutes and seconds must be two digits and milliseconds three, with either a comma or
     * a dot before the milliseconds.
     */
    private val timing = Regex(
        """(\d{2}):(\d{2}):(\d{2})[,.](\d{3})\s*-->\s*(\d{2}):(\d{2}):(\d{2})[,.](\d{3})""",
    )

    fun parse(content: String): List<SubtitleCue> = content
        .replace("\r\n", "\n")
        .split(Regex("""\n\s*\n"""))
        .mapNotNull { block ->
            val lines = block.lines().filter(String::isNotBlank)
            val timingLine = lines.indexOfFirst { timing.matches(it.trim()) }
            if (timingLine < 0) return@mapNotNull null
            val match = timing.matchEntire(lines[timingLine].trim()) ?: return@mapNotNull null
            // Lines before the timing line, such as the cue number, are discarded.
            val body = lines.drop(timingLine + 1).joinToString("\n").trim()
            if (body.isEmpty()) return@mapNotNull null
            SubtitleCue(
                startMs = match.groupValues.timestamp(1),
                endMs = match.groupValues.timestamp(5),
                text = body
            )
        }
        .sortedBy { it.startMs }

    /**
     * Reads four groups starting at offset, so 01:02:03,450 gives 3,600,000 + 120,000 + 3,000 +
     * 450 = 3,723,450 ms.
     */
    private fun List<String>.timestamp(offset: Int): Long =
        this[offset].toLong() * 3_600_000L +
            this[offset + 1].toLong() * 60_000L +
            this[offset + 2].toLong() * 1_000L +
            this[offset + 3].toLong()
}
