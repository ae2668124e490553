/*
 * Holds one subtitle cue: start and end milliseconds plus its text.
 */
package com.dalroza.zenora.core.media

data class SubtitleCue(val startMs: Long, val endMs: Long, val text: String)
