/*
 * Calls the zen master endpoints to send a report, load chat history and stream a chat reply.
 * Report and history are single requests through the request client, and each endpoint's parse
 * step turns the JSON result into values. Chat posts through the streaming client and rebuilds the
 * reply from accumulated event text on every delta. Each method returns the client's cancellable
 * handle. In chat, a local completed flag makes error events and the transport completion no-ops
 * once a result has been passed on.
 */
package com.dalroza.zenora.feature.zenmaster

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import com.dalroza.zenora.core.networking.APIStreamingClient

import org.json.JSONArray
import org.json.JSONObject

class ZenMasterChatAPI(
    private val apiClient: APIClient,
    private val streamingClient: APIStreamingClient,
) {
    /**
     * The empty parse step discards the response body, so success carries Unit.
     */
    fun report(
        command: ZenMasterReportCommand,
        completion: (Result<Unit>) -> Unit,
    ): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/zen-master/report",
                body = command.toJSON(),
                parseResult = {},
            ),
            completion,
        )
    }

    fun history(completion: (Result<List<ZenMasterMessage>>) -> Unit): APICancellable {
        // Yields an empty list when the response data is not a JSON array; otherwise the kept
        // messages are sorted by ascending id.
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/zen-master/history",
                parseResult = { data ->
                    val items = data as? JSONArray ?: return@APIEndpoint emptyList()
                    buildList {
                        // Entries are skipped, not failed, when they are not objects, when msgRole
                        // is neither 1 (user) nor 2 (assistant), or when content is blank.
                        for (index in 0 until items.length()) {
                            val item = items.optJSONObject(index) ?: continue
                            val role = when (item.optInt("msgRole")) {
                                1 -> ZenMasterMessageRole.User
                                2 -> ZenMasterMessageRole.Assistant
                                else -> continue
                            }
                            val content = item.optString("content")
                            if (content.isBlank()) continue
                            // Each content string is parsed into display text and an optional
                            // recommendation.
                            val payload = ZenMasterPayload.parse(content)
                            val id = item.optLong("id")
                            // The last argument is the id only for assistant rows with a positive
                            // id and null otherwise; an assistant row with id 42 passes 42, while
                            // a user row with id 42 passes null.
                            add(
                                ZenMasterMessage(
                                    id,
                                    role,
                                    payload.text,
                                    payload.recommendation,
                                    id.takeIf { role == ZenMasterMessageRole.Assistant && it > 0L },
                                ),
                            )
                        }
                    }.sortedBy(ZenMasterMessage::id)
                },
            ),
            completion,
        )
    }

    /**
     * onEvent receives text and recommendation updates only when they change, and completion
     * receives the final text or an error.
     */
    fun chat(
        content: String,
        onEvent: (ZenMasterStreamEvent) -> Unit,
        completion: (Result<String>) -> Unit,
    ): APICancellable {
        // raw is the accumulated reply, visible is the last text sent to onEvent, recommendation
        // is the last one sent, and completed records that completion was called.
        var raw = ""
        var visible = ""
        var recommendation: ZenMasterRecommendation? = null
        var completed = false
        return streamingClient.post(
            path = "/api/v1/front/zen-master/chat",
            body = JSONObject().put("content", content),
            onEvent = { event ->
                when (event.name) {
                    // Unnamed events carry reply text like "delta" events.
                    null, "delta" -> {
                        // The buffered reply is capped at 8000 characters.
                        raw = (raw + runCatching { JSONObject(event.data).optString("delta") }
                            .getOrElse { event.data }).take(8_000)
                        // The whole buffer is reparsed on each delta, so visible is recomputed
                        // rather than appended. A delta whose data is not a JSON object is
                        // appended as plain text, so {"delta":"Hi"} and Hi both add Hi.
                        val parsed = ZenMasterPayload.parse(raw, streaming = true)
                        // Deltas that leave the visible text unchanged emit no event.
                        if (parsed.text != visible) {
                            visible = parsed.text
                            onEvent(ZenMasterStreamEvent.Text(visible))
                        }
                        // A null parse result never replaces a recommendation already sent.
                        if (parsed.recommendation != null && parsed.recommendation != recommendation) {
                            recommendation = parsed.recommendation
                            onEvent(ZenMasterStreamEvent.Recommendation(parsed.recommendation))
                        }
                    }
                    "done" -> {
                        // Setting completed makes a later error event and the transport completion
                        // no-ops.
                        completed = true
                        onEvent(ZenMasterStreamEvent.Done)
                        // The final text comes from a non-streaming parse of the full buffer.
                        completion(Result.success(ZenMasterPayload.parse(raw).text))
                    }
                    "error" -> {
                        // An error arriving after done or after an earlier error is ignored.
                        if (completed) return@post
                        completed = true
                        // If the error data is not a JSON object, status becomes -1 and the
                        // message empty.
                        val json = runCatching { JSONObject(event.data) }.getOrNull()
                        completion(
                            Result.failure(
                                APIError.business(
                                    status = json?.optInt("status") ?: -1,
                                    message = json?.optString("message").orEmpty(),
                                ),
                            ),
                        )
                    }
                }
            },
            completion = { result ->
                if (completed) return@post
                completed = true
                result.fold(
                    onSuccess = {
                        val parsed = ZenMasterPayload.parse(raw)
                        if (parsed.text.isBlank() && parsed.recommendation == null) {
                            // A stream ending without done and without any text or recommendation
                            // counts as a missing result.
                            completion(Result.failure(APIError.MissingResult))
                        } else {
                            // The text can be blank here when only a recommendation arrived.
                            completion(Result.success(parsed.text))
                        }
                    },
                    onFailure = { completion(Result.failure(it)) },
                )
            },
        )
    }
}
