package com.dalroza.zenora.feature.sutra

import com.dalroza.zenora.core.networking.APIError
import org.json.JSONArray
import org.json.JSONObject

fun normalizedPassageNavigationCode(value: String?): String? {
    // Blank text and the literal words "null" and "undefined" count as no code, since optString
    // turns a JSON null into the text "null".
    val trimmed = value?.trim()?.takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) && !it.equals("undefined", ignoreCase = true) } ?: return null
    return ScriptureRequestContract.safeSegment(trimmed)
}

/**
 * A result that is not a JSON object fails with APIError.MissingResult rather than mapping to
 * empty fields.
 */
private fun Any?.asObject(): JSONObject = this as? JSONObject ?: throw APIError.MissingResult
/**
 * A missing key maps to "", so required text fields are never null.
 */
private fun JSONObject.string(key: String): String = optString(key, "")
/**
 * Whitespace-only values count as absent and give null.
 */
private fun JSONObject.optional(key: String): String? = optString(key, "").trim().takeIf { it.isNotEmpty() }
/**
 * A missing or non-array value reads as empty, so list fields map to empty lists.
 */
private fun JSONObject.array(key: String): JSONArray = optJSONArray(key) ?: JSONArray()
/**
 * Elements that are not objects are skipped, so the result may be shorter than length().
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
                // Blank or non-text entries are dropped, so chapters may be shorter than the
                // source array.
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
