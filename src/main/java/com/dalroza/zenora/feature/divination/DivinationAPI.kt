/*
 * Wraps the divination endpoints of an APIClient. Each public method builds an APIEndpoint with an
 * HTTP method, a path, a body or query and a parseResult closure, passes it with the caller's
 * completion to apiClient.send, and returns the APICancellable that send gives back. The
 * parseResult closures turn the payload into result models and throw APIError.MissingResult when
 * the payload is not a JSONObject or a required field is missing. parseHexagram, parseDeepReading
 * and the top-level helpers below turn absent, blank or malformed JSON values into empty strings,
 * zeros, nulls or empty lists instead of failing.
 */
package com.dalroza.zenora.feature.divination

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONArray
import org.json.JSONObject

// 易经占卜相关接口（起卦、解读、历史、详情、深度解读）的封装。
class DivinationAPI(private val apiClient: APIClient) {
    /**
     * Succeeds only when the server returns a positive recordId and a benHexagram object.
     * bianHexagram may be absent and then stays null. The recordId it yields has the same form
     * that reading, detail and deepReading take.
     */
    fun cast(
        analysis: DivinationQuestionAnalysis,
        hexagram: SixYaoHexagram,
        completion: (Result<DivinationCastResult>) -> Unit
    ): APICancellable {
        // The hexagram's lines are stored bottom-up but are sent top line first, so lines [b1..b6]
        // go out as yaoCodes [b6..b1]. The category fields are copied from the question analysis
        // unchanged.
        val body = JSONObject()
            .put("yaoCodes", JSONArray(hexagram.linesFromBottom.asReversed().map { it.code }))
            .put("question", analysis.optimizedQuestion)
            .put("category", analysis.category)
            .put("secondaryCategory", analysis.secondaryCategory)
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/divination/cast",
                body = body,
                parseResult = {
                    val json = it as? JSONObject ?: throw APIError.MissingResult
                    val recordId = json.optLong("recordId")
                    if (recordId <= 0L) throw APIError.MissingResult
                    DivinationCastResult(
                        recordId = recordId,
                        benHexagram = parseHexagram(json.optJSONObject("benHexagram") ?: throw APIError.MissingResult),
                        bianHexagram = json.optJSONObject("bianHexagram")?.let(::parseHexagram)
                    )
                }
            ),
            completion
        )
    }

    /**
     * Unlike detail's simpleReading, a missing or blank content is not turned into null or an
     * error: optString yields an empty string, and the completion still receives a success.
     */
    fun reading(
        recordId: Long,
        completion: (Result<String>) -> Unit
    ): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/divination/reading",
                body = JSONObject().put("recordId", recordId),
                parseResult = {
                    val json = it as? JSONObject ?: throw APIError.MissingResult
                    json.optString("content")
                }
            ),
            completion
        )
    }

    /**
     * Requests one page of past records as a GET with both numbers sent as query strings, so
     * pageNum 2 with the default size becomes pageNum=2 and pageSize=10.
     */
    fun history(
        pageNum: Int,
        pageSize: Int = 10,
        completion: (Result<DivinationHistoryPage>) -> Unit
    ): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/divination/history",
                query = mapOf(
                    "pageNum" to pageNum.toString(),
                    "pageSize" to pageSize.toString()
                ),
                parseResult = { payload ->
                    val json = payload as? JSONObject ?: throw APIError.MissingResult
                    val list = json.optJSONArray("list") ?: JSONArray()
                    val items = buildList {
                        for (index in 0 until list.length()) {
                            // Entries that are not objects, or whose recordId is missing or not
                            // positive, are skipped. items can therefore hold fewer records than
                            // the server's list.
                            val item = list.optJSONObject(index) ?: continue
                            val recordId = item.optLong("recordId")
                            if (recordId > 0L) {
                                add(
                                    DivinationHistoryItem(
                                        recordId = recordId,
                                        question = stringOrNull(item, "question"),
                                        language = stringOrNull(item, "lang"),
                                        createdAt = item.optString("createdAt")
                                    )
                                )
                            }
                        }
                    }
                    DivinationHistoryPage(
                        items = items,
                        pageNum = json.optInt("pageNum", pageNum),
                        totalPages = json.optInt("totalPages", pageNum)
                    )
                }
            ),
            completion
        )
    }

    /**
     * Only benHexagram is required. A missing simpleReading becomes null, and deepReadingDone
     * defaults to false.
     */
    fun detail(
        recordId: Long,
        completion: (Result<DivinationDetail>) -> Unit
    ): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/divination/detail",
                query = mapOf("recordId" to recordId.toString()),
                parseResult = { payload ->
                    val json = payload as? JSONObject ?: throw APIError.MissingResult
                    DivinationDetail(
                        // 响应中无有效 recordId 时回退为请求的 recordId
                        recordId = json.optLong("recordId").takeIf { it > 0L } ?: recordId,
                        benHexagram = parseHexagram(json.optJSONObject("benHexagram") ?: throw APIError.MissingResult),
                        bianHexagram = json.optJSONObject("bianHexagram")?.let(::parseHexagram),
                        simpleReading = stringOrNull(json, "simpleReading"),
                        deepReadingDone = json.optBoolean("deepReadingDone", false)
                    )
                }
            ),
            completion
        )
    }

    /**
     * A 90-second per-request timeout is set here and on no other endpoint in this class. The
     * whole response object is mapped by parseDeepReading, so only a non-object payload fails.
     */
    fun deepReading(
        recordId: Long,
        completion: (Result<DivinationDeepReading>) -> Unit
    ): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/divination/deep-reading",
                body = JSONObject().put("recordId", recordId),
                timeoutMillis = 90_000,
                parseResult = { payload ->
                    parseDeepReading(payload as? JSONObject ?: throw APIError.MissingResult)
                }
            ),
            completion
        )
    }

    /**
     * No field is required, so a missing string becomes an empty string and a missing kingWenId
     * becomes 0. judgmentZhHant first reads judgmentZhHant, then falls back to judgment, then to
     * an empty string.
     */
    private fun parseHexagram(json: JSONObject): DivinationHexagram {
        return DivinationHexagram(
            binaryCode = json.optString("binaryCode"),
            kingWenId = json.optInt("kingWenId"),
            name = json.optString("name"),
            upperTrigram = json.optString("upperTrigram"),
            lowerTrigram = json.optString("lowerTrigram"),
            judgmentZhHant = json.optString("judgmentZhHant", json.optString("judgment")),
            judgmentEn = json.optString("judgmentEn"),
            judgmentModern = json.optString("judgmentModern")
        )
    }

    /**
     * Every field is optional: text fields go through stringOrNull, and lists default to empty. A
     * missing coreLineAnalysis leaves the whole nested analysis null instead of an object with all
     * fields null.
     */
    private fun parseDeepReading(json: JSONObject): DivinationDeepReading {
        return DivinationDeepReading(
            question = stringOrNull(json, "question"),
            questionTags = stringOrNull(json, "questionTags"),
            primaryHexagramName = stringOrNull(json, "primaryHexagramName"),
            situationMeaning = stringOrNull(json, "situationMeaning"),
            transformedHexagramName = stringOrNull(json, "transformedHexagramName"),
            transformationMeaning = stringOrNull(json, "transformationMeaning"),
            movingLines = intList(json, "movingLines"),
            coreLine = optionalInt(json, "coreLine"),
            questionSummary = stringOrNull(json, "questionSummary"),
            mainReminder = stringOrNull(json, "mainReminder"),
            decisionTendency = stringOrNull(json, "decisionTendency"),
            currentOverview = stringOrNull(json, "currentOverview"),
            advantages = stringList(json, "advantages"),
            limitations = stringList(json, "limitations"),
            mainConflict = stringOrNull(json, "mainConflict"),
            overlookedFactor = stringOrNull(json, "overlookedFactor"),
            keyChangeOverview = stringOrNull(json, "keyChangeOverview"),
            coreLineAnalysis = json.optJSONObject("coreLineAnalysis")?.let {
                DivinationCoreLineAnalysis(
                    lineName = stringOrNull(it, "lineName"),
                    meaning = stringOrNull(it, "meaning"),
                    relationToQuestion = stringOrNull(it, "relationToQuestion"),
                    keyConflict = stringOrNull(it, "keyConflict"),
                    implication = stringOrNull(it, "implication")
                )
            },
            supportingLineAnalysis = objectList(json, "supportingLineAnalysis") {
                // objectList calls this once per object element of the array and skips elements
                // that are not objects. The same holds for the dimension, risk, opportunity and
                // action-plan mappings below.
                DivinationSupportingLineAnalysis(
                    lineName = stringOrNull(it, "lineName"),
                    meaning = stringOrNull(it, "meaning")
                )
            },
            changeLogic = stringOrNull(json, "changeLogic"),
            transformedState = stringOrNull(json, "transformedState"),
            dimensions = objectList(json, "dimensions") {
                DivinationDimensionAnalysis(
                    dimension = stringOrNull(it, "dimension"),
                    analysis = stringOrNull(it, "analysis"),
                    decisionImplication = stringOrNull(it, "decisionImplication")
                )
            },
            timelineCurrent = stringOrNull(json, "timelineCurrent"),
            timelineNearTerm = stringOrNull(json, "timelineNearTerm"),
            timelineLongTerm = stringOrNull(json, "timelineLongTerm"),
            risks = objectList(json, "risks") {
                DivinationRiskAnalysis(
                    risk = stringOrNull(it, "risk"),
                    reason = stringOrNull(it, "reason"),
                    signal = stringOrNull(it, "signal"),
                    response = stringOrNull(it, "response")
                )
            },
            opportunities = objectList(json, "opportunities") {
                DivinationOpportunityAnalysis(
                    opportunity = stringOrNull(it, "opportunity"),
                    whyFavorable = stringOrNull(it, "whyFavorable"),
                    howToUse = stringOrNull(it, "howToUse")
                )
            },
            actionPlan = objectList(json, "actionPlan") {
                DivinationActionPlanItem(
                    stage = stringOrNull(it, "stage"),
                    action = stringOrNull(it, "action"),
                    condition = stringOrNull(it, "condition"),
                    reason = stringOrNull(it, "reason")
                )
            },
            coreConclusion = stringOrNull(json, "coreConclusion"),
            reflectionQuestions = stringList(json, "reflectionQuestions")
        )
    }
}

/**
 * Treats a missing key and a blank string alike, so " " and an absent field both become null.
 */
internal fun stringOrNull(json: JSONObject, key: String): String? =
    json.optString(key).takeIf { it.isNotBlank() }

/**
 * Returns null only when the key is absent or explicitly JSON null. A present but non-numeric
 * value, such as "x", still yields 0 through optInt.
 */
internal fun optionalInt(json: JSONObject, key: String): Int? =
    if (json.has(key) && !json.isNull(key)) json.optInt(key) else null

/**
 * Non-numeric elements become 0 rather than being dropped, so the list keeps one entry per array
 * element. For example, [1,"x",4] gives [1,0,4].
 */
internal fun intList(json: JSONObject, key: String): List<Int> =
    json.optJSONArray(key)?.let { values ->
        buildList { for (index in 0 until values.length()) add(values.optInt(index)) }
    }.orEmpty()

internal fun stringList(json: JSONObject, key: String): List<String> =
    json.optJSONArray(key)?.let { values ->
        buildList {
            for (index in 0 until values.length()) {
                // Blank elements are dropped, so ["a","","b"] gives ["a","b"] and indices do not
                // line up with the source array.
                values.optString(index).takeIf { it.isNotBlank() }?.let(::add)
            }
        }
    }.orEmpty()

/**
 * A missing key or a value that is not an array gives an empty list.
 */
internal fun <T> objectList(
    json: JSONObject,
    key: String,
    transform: (JSONObject) -> T
): List<T> = json.optJSONArray(key)?.let { values ->
    buildList {
        for (index in 0 until values.length()) {
            // A non-object element is skipped without calling transform, so the result can be
            // shorter than the array.
            values.optJSONObject(index)?.let { add(transform(it)) }
        }
    }
}.orEmpty()
