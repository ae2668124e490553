/*
 * Streams a question to the divination analyze endpoint as server-sent events and turns the
 * growing text into a DivinationQuestionAnalysis. analyze posts the question and appends each
 * delta to a capped buffer. After every delta it reparses the whole buffer, so onDelta receives
 * the current optimized question. A shared completed flag lets only the first of a done event, an
 * error event or the stream's own completion call the completion callback. parsedAnalysis splits
 * the buffer at a marker into question text and a JSON metadata line, and fills missing category
 * fields with fallbacks.
 */
package com.dalroza.zenora.feature.divination

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIStreamingClient
import com.dalroza.zenora.core.networking.ServerSentEvent
import org.json.JSONObject

class DivinationAnalyzeAPI(private val streamingClient: APIStreamingClient) {
    fun analyze(
        question: String,
        fallbackCategoryName: String,
        onDelta: (String) -> Unit,
        completion: (Result<DivinationQuestionAnalysis>) -> Unit
    ): APICancellable {
        // Both locals are captured and mutated by the event and completion closures, so they
        // belong to this one request.
        var accumulated = ""
        var completed = false
        return streamingClient.post(
            path = "/api/v1/front/divination/analyze",
            body = JSONObject().put("question", question),
            onEvent = { event: ServerSentEvent ->
                when (event.name) {
                    // Events without a name are treated as deltas.
                    null, "delta" -> {
                        // Data that parses as JSON yields its delta field, or an empty string if
                        // that field is absent, and such events are skipped; data that is not
                        // valid JSON is used as the delta itself.
                        val delta = runCatching { JSONObject(event.data).optString("delta") }.getOrDefault(event.data)
                        if (delta.isNotEmpty()) {
                            // Only the first 4000 characters are kept; once the buffer is full,
                            // later deltas leave it unchanged.
                            accumulated = (accumulated + delta).take(MAXIMUM_ACCUMULATED_CHARACTERS)
                            // While the text before the separator is blank, this reports the
                            // original question.
                            onDelta(parsedAnalysis(accumulated, question, fallbackCategoryName).optimizedQuestion)
                        }
                    }
                    "done" -> {
                        if (!completed) {
                            completed = true
                            completion(Result.success(parsedAnalysis(accumulated, question, fallbackCategoryName)))
                        }
                    }
                    "error" -> {
                        if (!completed) {
                            completed = true
                            val body = runCatching { JSONObject(event.data) }.getOrNull()
                            // Data that is not JSON gives -1, while a JSON object without status
                            // gives 0 from optInt.
                            val status = body?.optInt("status") ?: -1
                            // A missing or blank message falls back to the raw event data.
                            val message = body?.optString("message").orEmpty().ifBlank { event.data }
                            completion(Result.failure(APIError.business(status, message)))
                        }
                    }
                }
            },
            completion = { result ->
                if (!completed) {
                    completed = true
                    // A stream that ends successfully without a done event still yields an
                    // analysis built from whatever text has accumulated.
                    result.fold(
                        onSuccess = { completion(Result.success(parsedAnalysis(accumulated, question, fallbackCategoryName))) },
                        onFailure = { completion(Result.failure(it)) }
                    )
                }
            }
        )
    }

    private fun parsedAnalysis(
        accumulated: String,
        originalQuestion: String,
        fallbackCategoryName: String
    ): DivinationQuestionAnalysis {
        // Text before the separator is the optimized question; the first line after it holds JSON metadata.
        val pieces = accumulated.split(META_SEPARATOR, limit = 2)
        val optimizedQuestion = pieces.firstOrNull()?.trim().orEmpty().ifBlank { originalQuestion }
        // Only the first line after the separator is parsed; incomplete JSON mid-stream gives null
        // metadata, so every fallback applies.
        val metadata = pieces.getOrNull(1)
            ?.trim()
            ?.lineSequence()
            ?.firstOrNull()
            ?.let { runCatching { JSONObject(it) }.getOrNull() }
        val category = metadata?.optString("category").orEmpty().ifBlank { FALLBACK_CATEGORY }
        val categoryName = metadata?.optString("categoryName").orEmpty().ifBlank { fallbackCategoryName }
        val secondaryCategory = metadata?.optString("secondaryCategory").orEmpty().ifBlank { FALLBACK_CATEGORY }
        // Unlike the other fields, this one has no fallback and stays empty when missing.
        val secondaryCategoryName = metadata?.optString("secondaryCategoryName").orEmpty()
        return DivinationQuestionAnalysis(
            originalQuestion = originalQuestion,
            optimizedQuestion = optimizedQuestion,
            category = category,
            categoryName = categoryName,
            secondaryCategory = secondaryCategory,
            secondaryCategoryName = secondaryCategoryName
        )
    }

    private companion object {
        const val META_SEPARATOR = "@@META@@"
        const val FALLBACK_CATEGORY = "other"
        const val MAXIMUM_ACCUMULATED_CHARACTERS = 4000
    }
}
