/*
 * Wraps the scripture GET endpoints of an APIClient. Each public method checks its arguments,
 * builds an APIEndpoint from a path, a string query and a parser, and passes it with the caller's
 * completion to APIClient.send. Bad arguments never reach the client: invalid reports
 * APIError.InvalidRequest and returns null. The private JSONObject helpers at the bottom map
 * payloads into scripture models, reading missing text as empty strings, missing arrays as empty
 * lists and missing numbers as 0.
 */
package com.dalroza.zenora.feature.sutra

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONArray
import org.json.JSONObject

class ScriptureAPI(private val apiClient: APIClient) {
    /**
     * Prefix shared by the recall, list, enums, daily and article paths; the detail, chapter and
     * passage paths come from ScriptureRequestContract instead.
     */
    private val base = "/api/v1/front/scripture"

    fun detail(code: String, completion: (Result<ScriptureDetail>) -> Unit): APICancellable? {
        // A null path from the contract stops here: completion gets InvalidRequest and no request
        // is sent.
        val path = ScriptureRequestContract.detailPath(code) ?: return invalid(completion)
        // Through endpoint, a null payload parses to null, while a payload that is not an object
        // makes asObject throw APIError.MissingResult.
        return apiClient.send(endpoint(path) { it?.asObject()?.toScriptureDetail() }, completion)
    }

    fun chapterPassages(
        code: String,
        chapterCode: String,
        pageNum: Int = 1,
        pageSize: Int = 50,
        completion: (Result<ScripturePassagePage>) -> Unit,
    ): APICancellable? {
        // Only the lower bound is checked here, so pageNum 1 with pageSize 200 is still sent,
        // unlike list, which caps pageSize at 50.
        if (pageNum < 1 || pageSize < 1) return invalid(completion)
        val path = ScriptureRequestContract.chapterPath(code, chapterCode) ?: return invalid(completion)
        return apiClient.send(
            endpoint(
                path,
                mapOf("pageNum" to pageNum.toString(), "pageSize" to pageSize.toString()),
            ) { it?.asObject()?.toPassagePage() },
            completion,
        )
    }

    fun recall(emotion: String, completion: (Result<ScriptureRecallResult>) -> Unit): APICancellable? {
        // Trimming comes before the empty check, so "  calm " is sent as "calm" and "   " fails
        // with InvalidRequest.
        val trimmed = emotion.trim().ifEmpty { null } ?: return invalid(completion)
        return apiClient.send(
            requiredEndpoint("$base/recall", mapOf("emotion" to trimmed)) { json ->
                ScriptureRecallResult(
                    json.array("list").objects().map {
                        // A missing field becomes an empty string through string, and entries of
                        // list that are not objects are skipped by objects.
                        ScriptureRecallItem(
                            it.string("passageCode"),
                            it.string("translation"),
                            it.string("scriptureTitle"),
                        )
                    },
                )
            },
            completion,
        )
    }

    fun passageDetail(passageCode: String, completion: (Result<ScripturePassageDetail>) -> Unit): APICancellable? {
        val path = ScriptureRequestContract.passagePath(passageCode) ?: return invalid(completion)
        return apiClient.send(endpoint(path) { it?.asObject()?.toPassageDetail() }, completion)
    }

    fun list(
        pageNum: Int = 1,
        pageSize: Int = 50,
        difficulty: String? = null,
        categories: List<String> = emptyList(),
        completion: (Result<ScriptureListPage>) -> Unit,
    ): APICancellable? {
        // Both pageNum 0 and pageSize 51 fail here, before the contract builds the query map.
        if (pageNum < 1 || pageSize !in 1..50) return invalid(completion)
        val query = ScriptureRequestContract.listQuery(pageNum, pageSize, difficulty, categories)
        return apiClient.send(
            requiredEndpoint("$base/list", query) { it.toScriptureListPage() },
            completion,
        )
    }

    fun enums(completion: (Result<ScriptureEnums>) -> Unit): APICancellable? = apiClient.send(
        requiredEndpoint("$base/enums") { json ->
            ScriptureEnums(json.enumItems("difficulty"), json.enumItems("category"))
        },
        completion,
    )

    /**
     * Only the passage code and title default to empty strings; the other three fields become null
     * when absent or blank after trimming.
     */
    fun daily(completion: (Result<ScriptureDailyInspiration>) -> Unit): APICancellable? = apiClient.send(
        endpoint("$base/daily") { it?.asObject()?.let { json ->
            ScriptureDailyInspiration(
                json.string("passageCode"),
                json.string("scriptureTitle"),
                json.optional("keyQuote"),
                json.optional("shortSummary"),
                json.optional("reflectionQuestion"),
            )
        } },
        completion,
    )

    /**
     * Blocks keep their array order; type defaults to an empty string and every other block field
     * to null when it is missing or blank.
     */
    fun latestArticle(completion: (Result<ScriptureArticle>) -> Unit): APICancellable? = apiClient.send(
        endpoint("$base/article") { it?.asObject()?.let { json ->
            ScriptureArticle(
                json.string("articleCode"),
                json.string("title"),
                json.array("blocks").objects().map { block ->
                    ScriptureArticleBlock(
                        block.string("type"),
                        block.optional("text"),
                        block.optional("url"),
                        block.optional("passageCode"),
                        block.optional("scriptureTitle"),
                        block.optional("scriptureTitleOriginal"),
                        block.optional("passageContent"),
                    )
                },
            )
        } },
        completion,
    )

    /**
     * Every request in this class goes through here as a GET; parseResult runs the given parser on
     * the payload and casts its result to T.
     */
    private fun <T> endpoint(
        path: String,
        query: Map<String, String> = emptyMap(),
        parser: (Any?) -> T?,
    ) = APIEndpoint(APIHTTPMethod.GET, path, query, parseResult = { parser(it) as T })

    /**
     * Unlike endpoint, this converts the payload with asObject before parsing, so a null or
     * non-object payload throws APIError.MissingResult instead of reaching the parser.
     */
    private fun <T> requiredEndpoint(
        path: String,
        query: Map<String, String> = emptyMap(),
        parser: (JSONObject) -> T?,
    ) = endpoint(path, query) { parser(it.asObject()!!) }

    /**
     * Calls completion synchronously, before the method returns, so callers must handle the
     * failure while they have not yet received the null handle.
     */
    private fun <T> invalid(completion: (Result<T>) -> Unit): APICancellable? {
        completion(Result.failure(APIError.InvalidRequest))
        return null
    }
}

/**
 * A null or blank value, or the word null or undefined in any case (for example " NULL "), yields
 * null; anything else is trimmed and passed to ScriptureRequestContract.safeSegment.
 */
fun normalizedPassageNavigationCode(value: String?): String? {
    val trimmed = value?.trim()?.takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) && !it.equals("undefined", ignoreCase = true) } ?: return null
    return ScriptureRequestContract.safeSegment(trimmed)
}

private fun Any?.asObject(): JSONObject = this as? JSONObject ?: throw APIError.MissingResult
/**
 * A missing key reads as an empty string, and the value is not trimmed, unlike optional below.
 */
private fun JSONObject.string(key: String): String = optString(key, "")
/**
 * A value of only spaces counts as absent, so "  " gives null while " a " gives "a".
 */
private fun JSONObject.optional(key: String): String? = optString(key, "").trim().takeIf { it.isNotEmpty() }
private fun JSONObject.array(key: String): JSONArray = optJSONArray(key) ?: JSONArray()
/**
 * Entries that are not objects are dropped, so an array of an object, a number and an object
 * yields two objects.
 */
private fun JSONArray.objects(): List<JSONObject> = buildList { for (i in 0 until length()) optJSONObject(i)?.let(::add) }

private fun JSONObject.enumItems(key: String): List<ScriptureEnumItem> {
    return array(key).objects().map { ScriptureEnumItem(it.string("value"), it.string("label")) }
}

private fun JSONObject.toScriptureDetail(): ScriptureDetail =
    ScriptureDetail(
        scriptureCode = string("scriptureCode"),
        title = string("title"),
        coverImage = string("coverImage"),
        estimatedMinutes = optInt("estimatedMinutes"),
        sourceVersionOriginal = string("sourceVersionOriginal"),
        sourceVersion = string("sourceVersion"),
        difficultyName = string("difficultyName"),
        categoryNames = string("categoryNames"),
        chapters = buildList {
            val array = array("chapters")
            for (index in 0 until array.length()) {
                // Chapters are read as strings and blank entries are skipped, so the list can be
                // shorter than the JSON array.
                array.optString(index).takeIf { it.isNotBlank() }?.let(::add)
            }
        },
    )

private fun JSONObject.toPassagePage(): ScripturePassagePage =
    ScripturePassagePage(
        list = array("list").objects().map {
            ScripturePassageSummary(
                passageCode = it.string("passageCode"),
                translation = it.string("translation"),
            )
        },
        pageNum = optInt("pageNum"),
        pageSize = optInt("pageSize"),
        totalPages = optInt("totalPages"),
    )

private fun JSONObject.toScriptureListPage(): ScriptureListPage =
    ScriptureListPage(
        list = array("list").objects().map {
            ScriptureListItem(
                scriptureCode = it.string("scriptureCode"),
                title = it.string("title"),
                coverImage = it.string("coverImage"),
            )
        },
        pageNum = optInt("pageNum"),
        pageSize = optInt("pageSize"),
        totalPages = optInt("totalPages"),
    )

/**
 * prevCode and nextCode go through optional and then normalizedPassageNavigationCode, so an
 * absent, blank, "null" or "undefined" neighbour is stored as null.
 */
private fun JSONObject.toPassageDetail(): ScripturePassageDetail =
    ScripturePassageDetail(
        passageCode = string("passageCode"),
        chapterNumber = optInt("chapterNumber"),
        passageIndex = optInt("passageIndex"),
        passageTotal = optInt("passageTotal"),
        originalText = string("originalText"),
        ancientParse = string("ancientParse"),
        translation = string("translation"),
        modernExplanation = string("modernExplanation"),
        literalTranslation = string("literalTranslation"),
        shortExplanation = string("shortExplanation"),
        shortSummary = string("shortSummary"),
        deepExplanation = string("deepExplanation"),
        practicePrompt = string("practicePrompt"),
        reflectionQuestion = string("reflectionQuestion"),
        keyQuote = string("keyQuote"),
        prevCode = normalizedPassageNavigationCode(optional("prevCode")),
        nextCode = normalizedPassageNavigationCode(optional("nextCode")),
    )
