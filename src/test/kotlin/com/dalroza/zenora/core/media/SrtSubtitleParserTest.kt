/*
 * Checks that the SRT parser takes CRLF and LF line endings, a dot or a comma before the
 * milliseconds and text spread over several lines. It also checks that cues are sorted by start
 * and that cues without timing or text are dropped.
 */
package com.dalroza.zenora.core.media

import org.junit.Assert.assertEquals
import org.junit.Test

class SrtSubtitleParserTest {
    @Test
    fun parsesBlocksSortedByStartAndSkipsCuesWithoutTimingOrText() {
        // 01:02:03,456 is 3,600,000 + 120,000 + 3,000 + 456 = 3,723,456 ms.
        val srt = "2\r\n00:00:05.000 --> 01:02:03,456\r\nBreathe out\r\nslowly\r\n\r\n" +
            "1\n00:00:01,000 --> 00:00:04,500\nBreathe in\n\n" +
            "3\n00:00:07,000 --> 00:00:08,000\n\n\n" +
            "not a cue\nat all\n"
        assertEquals(
            listOf(
                SubtitleCue(1_000, 4_500, "Breathe in"),
                SubtitleCue(5_000, 3_723_456, "Breathe out\nslowly"),
            ),
            SrtSubtitleParser.parse(srt),
        )
    }
}
