/*
 * Sends meditation arrange and feedback requests through APIClient, turns the arrange response
 * into a MeditationArrangedSession, and converts a session into a playback configuration.
 * parseSession rejects a non-object result, a non-positive duration or a missing bgm url, then
 * passes the session through validated, which requires every non-null URL to be http or https with
 * a host. toPlaybackConfiguration orders guidance clips by offset and pushes each start past the
 * previous clip's end, so the timeline stretches when subtitles or measured audio run longer than
 * declared.
 */
package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.media.MeditationPlaybackConfiguration
import com.dalroza.zenora.core.media.SubtitleCue
import com.dalroza.zenora.core.media.TimedGuidanceClip
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import com.dalroza.zenora.core.user.optionalString
import org.json.JSONObject
import java.net.URI
import java.util.Locale

class MeditationArrangeAPI(private val apiClient: APIClient) {
    /**
     * Uses a 60-second timeout, and parseSession builds the session handed to completion.
     */
    fun arrange(content: String, completion: (Result<MeditationArrangedSession>) -> Unit): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/meditation/arrange",
                body = JSONObject().put("content", content),
                timeoutMillis = 60_000,
                parseResult = ::parseSession,
            ),
            completion,
        )

    fun feedback(recordId: Long, feedback: String, completion: (Result<Unit>) -> Unit): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/meditation/feedback",
                body = JSONObject().put("recordId", recordId).put("feedback", feedback),
            ) {},
            completion,
        )

    private fun parseSession(value: Any?): MeditationArrangedSession {
        val json = value as? JSONObject ?: throw APIError.MissingResult
        // optLong returns 0 when the key is absent or not numeric, so a missing duration fails the
        // same check as zero or a negative value.
        val durationMs = json.optLong("durationMs").takeIf { it > 0 }
            ?: throw IllegalArgumentException("Invalid meditation duration")
        val bgm = json.optJSONObject("bgm") ?: throw APIError.MissingResult
        val bgmUrl = bgm.optionalString("url") ?: throw APIError.MissingResult
        val visual = json.optJSONObject("visual")
        val clipsJson = json.optJSONArray("guidanceClips")
        // validated throws IllegalArgumentException if any URL fails its scheme or host check.
        return validated(MeditationArrangedSession(
            title = json.optString("title"),
            subtitle = json.optString("subtitle"),
            durationMs = durationMs,
            summary = json.optionalString("summary"),
            recordId = if (json.has("recordId") && !json.isNull("recordId")) json.optLong("recordId") else null,
            videoUrl = visual?.optionalString("videoUrl"),
            posterUrl = visual?.optionalString("posterUrl"),
            videoFirstFrameUrl = visual?.optionalString("videoFirstFrameUrl"),
            bgmUrl = bgmUrl,
            guidanceClips = buildList {
                for (index in 0 until (clipsJson?.length() ?: 0)) {
                    // Non-object entries are skipped, the continue inside the argument list drops
                    // a clip with no audioUrl, and a missing id falls back to clip-<index> using
                    // the array position.
                    val item = clipsJson?.optJSONObject(index) ?: continue
                    add(MeditationGuidanceClip(
                        id = item.optString("id", "clip-$index"),
                        startOffsetMs = item.optLong("startOffsetMs"),
                        durationMs = item.optLong("durationMs"),
                        audioUrl = item.optionalString("audioUrl") ?: continue,
                        subtitleUrl = item.optionalString("subtitleUrl"),
                    ))
                }
            },
        ))
    }
}

/**
 * A null URL passes; otherwise require throws unless the lowercased scheme is http or https and
 * the host is non-blank.
 */
private fun validate(url: String?) {
    if (url == null) return
    val uri = URI(url)
    val scheme = uri.scheme?.lowercase(Locale.ROOT)
    require((scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank())
}
internal fun validated(session: MeditationArrangedSession): MeditationArrangedSession {
    validate(session.videoUrl)
    validate(session.posterUrl)
    validate(session.videoFirstFrameUrl)
    validate(session.bgmUrl)
    session.guidanceClips.forEach {
        validate(it.audioUrl)
        validate(it.subtitleUrl)
    }
    return session
}

fun MeditationArrangedSession.toPlaybackConfiguration(
    subtitlesByClipID: Map<String, List<SubtitleCue>> = emptyMap(),
    primaryAudioDurationMs: Long? = null,
    guidanceAudioDurationsMs: Map<String, Long> = emptyMap(),
): MeditationPlaybackConfiguration {
    // Clips are placed one after another so that they never overlap.
    var cursor = 0L
    val clips = guidanceClips.sortedBy { it.startOffsetMs }.map { clip ->
        val cues = subtitlesByClipID[clip.id].orEmpty()
        // Takes the longest of the declared length, the last cue end and the measured audio
        // length, e.g. 4000, 4500 and 4200 give 4500.
        val duration = maxOf(
            clip.durationMs,
            cues.maxOfOrNull { it.endMs } ?: 0L,
            guidanceAudioDurationsMs[clip.id] ?: 0L,
        )
        // Example: clips at 0 lasting 5000 and at 3000 lasting 4000 start at 0 and 5000, leaving
        // cursor at 9000.
        val start = maxOf(clip.startOffsetMs, cursor)
        cursor = start + duration
        TimedGuidanceClip(clip.id, start, duration, clip.audioUrl, cues)
    }
    // Adds one second after the last clip only when clips exist, so cursor 9000 gives 10000, which
    // then competes with the session and primary audio durations.
    val guidanceEnd = if (clips.isEmpty()) 0L else cursor.plus(1_000L)
    return MeditationPlaybackConfiguration(
        durationMs = maxOf(durationMs, primaryAudioDurationMs ?: 0L, guidanceEnd),
        videoUrl = videoUrl,
        bgmUrl = bgmUrl,
        guidanceClips = clips,
    )
}
