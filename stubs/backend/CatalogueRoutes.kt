/*
 * Part of the local backend stand-in (see ZenoraBackend.kt): the catalogue read from
 * catalogue.json — the daily home content, geo search over a small place table, blessing
 * templates and deities, the scripture library, and the scene recommendations.
 */
package stubs.backend

import org.json.JSONArray
import org.json.JSONObject

internal fun ZenoraBackend.catalogueRoutes() {
    val scriptures = data.getJSONArray("scriptures").objects()
    val passages = scriptures.flatMap { scripture ->
        scripture.getJSONArray("chapters").objects().flatMapIndexed { chapterIndex, chapter ->
            val list = chapter.getJSONArray("passages").objects()
            list.mapIndexed { index, passage -> PassageRef(scripture, chapterIndex + 1, chapter, index + 1, list.size, passage) }
        }
    }
    fun scripture(code: String) = scriptures.firstOrNull { it.getString("scriptureCode") == code }
        ?: throw BusinessError(INVALID_PARAMETER, "Unknown scripture")
    fun passage(code: String) = passages.firstOrNull { it.code == code } ?: throw BusinessError(INVALID_PARAMETER, "Unknown passage")
    fun label(kind: String, value: String) = data.getJSONObject("scriptureEnums").getJSONArray(kind).objects()
        .firstOrNull { it.getString("value") == value }?.getString("label") ?: value

    get("home/daily-content") {
        val element = dayElement(today())
        val info = elementInfo(element)
        val quotes = data.getJSONArray("quotes").objects()
        obj(
            "wallpaper" to data.getJSONArray("wallpapers").objects().first { it.getString("element") == element },
            "dailyQuote" to quotes[today().dayOfYear % quotes.size],
            "meditation" to obj(
                "title" to info.getString("practice"),
                "summary" to "Today's ${info.getString("label")} energy brings ${info.getString("quality")}. It asks for ${info.getString("needs")}.",
            ),
        )
    }
    get("geo/search") { call ->
        val words = call.param("address").substringBefore(',').lowercase().split(' ').filter { it.isNotBlank() }
        val places = data.getJSONArray("places").objects().filter { place ->
            val text = "${place.getString("name")} ${place.getString("address")}".lowercase()
            words.isNotEmpty() && words.all { it in text }
        }
        obj("list" to places)
    }

    get("blessing/template/list") {
        data.getJSONArray("blessingTemplates").objects().map { group ->
            group.pick("categoryCode", "categoryName").put("templates", group.getJSONArray("templates").objects().map { template ->
                val deity = bodhisattva(template.getString("bodhisattvaCode"))
                template.pick("templateCode", "title", "content", "bodhisattvaCode")
                    .put("imageUrl", deity.getString("imageUrl")).put("name", deity.getString("name"))
            }.let { JSONArray(it) })
        }.let { JSONArray(it) }
    }
    get("blessing/detail") { call ->
        bodhisattva(call.param("bodhisattvaCode"))
            .pick("bodhisattvaCode", "imageUrl", "avatarUrl", "name", "nameSanskrit", "blessingDirections", "introduce")
    }

    get("scripture/daily") {
        val ref = passages[today().dayOfYear % passages.size]
        ref.passage.pick("passageCode", "keyQuote", "shortSummary", "reflectionQuestion")
            .put("scriptureTitle", ref.scripture.getString("title"))
    }
    get("scripture/article") {
        val article = data.getJSONObject("article")
        obj("articleCode" to article.getString("articleCode"), "title" to article.getString("title"), "blocks" to
            article.getJSONArray("blocks").objects().map { block ->
                val ref = block.optString("passageCode").takeIf { it.isNotEmpty() }?.let(::passage)
                block.pick("type", "text", "url", "passageCode").apply {
                    if (ref != null) {
                        put("scriptureTitle", ref.scripture.getString("title"))
                        put("scriptureTitleOriginal", ref.scripture.getString("titleOriginal"))
                        put("passageContent", ref.passage.getString("translation"))
                    }
                }
            })
    }
    get("scripture/enums") { data.getJSONObject("scriptureEnums") }
    get("scripture/list") { call ->
        val difficulty = call.param("difficulty")
        val categories = call.param("category").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val list = scriptures.filter { scripture ->
            (difficulty.isEmpty() || scripture.getString("difficulty") == difficulty) &&
                (categories.isEmpty() || scripture.getJSONArray("categories").strings().any { it in categories })
        }
        page(list.map { it.pick("scriptureCode", "title", "coverImage") }, call, 50)
    }
    get("scripture/recall") { call ->
        val emotion = call.param("emotion").lowercase()
        obj("list" to passages.filter { emotion in it.passage.getJSONArray("emotions").strings() }.map {
            it.passage.pick("passageCode", "translation").put("scriptureTitle", it.scripture.getString("title"))
        })
    }
    get("scripture/passage/{}") { call ->
        val ref = passage(call.segments[0])
        val inScripture = passages.filter { it.scripture === ref.scripture }
        val at = inScripture.indexOf(ref)
        ref.passage.pick(
            "passageCode", "originalText", "ancientParse", "translation", "modernExplanation", "literalTranslation",
            "shortExplanation", "shortSummary", "deepExplanation", "practicePrompt", "reflectionQuestion", "keyQuote",
        ).put("chapterNumber", ref.chapterNumber).put("passageIndex", ref.index).put("passageTotal", ref.total)
            .put("prevCode", inScripture.getOrNull(at - 1)?.code).put("nextCode", inScripture.getOrNull(at + 1)?.code)
    }
    get("scripture/{}/chapter/{}/passages") { call ->
        val scripture = scripture(call.segments[0])
        val list = passages.filter { it.scripture === scripture && it.chapter.getString("chapterCode") == call.segments[1] }
        if (list.isEmpty()) throw BusinessError(INVALID_PARAMETER, "Unknown chapter")
        page(list.map { it.passage.pick("passageCode", "translation") }, call, 50)
    }
    get("scripture/{}") { call ->
        val scripture = scripture(call.segments[0])
        scripture.pick("scriptureCode", "title", "coverImage", "estimatedMinutes", "sourceVersionOriginal", "sourceVersion")
            .put("difficultyName", label("difficulty", scripture.getString("difficulty")))
            .put("categoryNames", scripture.getJSONArray("categories").strings().joinToString(", ") { label("category", it) })
            .put("chapters", JSONArray(scripture.getJSONArray("chapters").objects().map { it.getString("chapterCode") }))
    }

    // For core.recommendations.SceneRecommendAPI: GET scene/recommend?scene=<scene> → a JSON array.
    get("scene/recommend") { call ->
        JSONArray(data.getJSONArray("sceneRecommendations").objects()
            .filter { call.param("scene") in it.getJSONArray("scenes").strings() }
            .map { it.pick("id", "type", "title", "description", "iconUrl").put("isSutra", it.getString("type") == "sutra") })
    }
}

private class PassageRef(
    val scripture: JSONObject, val chapterNumber: Int, val chapter: JSONObject, val index: Int, val total: Int,
    val passage: JSONObject,
) {
    val code: String = passage.getString("passageCode")
}

internal fun ZenoraBackend.bodhisattva(code: String): JSONObject =
    data.getJSONArray("bodhisattvas").objects().firstOrNull { it.getString("bodhisattvaCode") == code }
        ?: throw BusinessError(INVALID_PARAMETER, "Unknown bodhisattva")
