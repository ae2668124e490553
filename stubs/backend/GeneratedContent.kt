/*
 * Part of the local backend stand-in (see ZenoraBackend.kt): the plain stand-in for the generated
 * content. Each answer is built from the request and the stored data: the five-element energy from
 * the birth data and the day, the meditation arrangement from its input, the hexagrams from the
 * cast lines, the readings from the record, the blessing from the wish, the Zen master's reply from
 * the message. The histories list what was created.
 */
package stubs.backend

import java.time.LocalDate
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

private val ELEMENTS = listOf("wood", "fire", "earth", "metal", "water")

// The element of each earthly branch, from zi (rat) to hai (pig).
private val BRANCH_ELEMENTS = intArrayOf(4, 2, 0, 0, 2, 1, 1, 2, 3, 3, 2, 4)

// How the day's element meets one's core element, by their distance on the generating cycle.
private val RELATIONS = listOf(
    "The day shares your element: a good day to act on what you already know.",
    "Your energy feeds the day: give freely, but keep some for yourself.",
    "You are in charge of the day's energy: steady effort pays off.",
    "The day presses on your element: go slowly and choose your battles.",
    "The day nourishes your element: receive help and rest into it.",
)

private val LINE_PLACES = listOf("at the beginning", "in the second place", "in the third place", "in the fourth place", "in the fifth place", "at the top")

private const val MEDITATION_MILLIS = 60_000L
internal const val CLIP_MILLIS = 12_000L
internal const val BGM_MILLIS = MEDITATION_MILLIS

/** Position of a day in the sixty-day cycle (1900-01-01 was jia-xu, number 10). */
private fun dayCycle(date: LocalDate) = Math.floorMod(date.toEpochDay() - LocalDate.of(1900, 1, 1).toEpochDay() + 10, 60L).toInt()

internal fun dayElement(date: LocalDate) = ELEMENTS[dayCycle(date) % 10 / 2]

internal fun ZenoraBackend.elementInfo(element: String): JSONObject =
    data.getJSONArray("elements").objects().first { it.getString("element") == element }

/** The five elements of the birth pillars (year, month, day and, when known, hour); null without a birthday. */
private fun ZenoraBackend.energyProfile(user: User): JSONObject? {
    val birthday = user.birthday ?: return null
    val date = runCatching { LocalDate.of(birthday.getInt("year"), birthday.getInt("month"), birthday.getInt("day")) }.getOrNull()
        ?: return null
    val year = Math.floorMod(date.year - 4, 60)
    val day = dayCycle(date)
    val pillars = mutableListOf(year % 10 / 2, BRANCH_ELEMENTS[year % 12], BRANCH_ELEMENTS[date.monthValue % 12], day % 10 / 2, BRANCH_ELEMENTS[day % 12])
    user.birthTime?.optInt("hour", -1)?.takeIf { it in 0..23 }?.let { pillars += BRANCH_ELEMENTS[(it + 1) / 2 % 12] }
    return obj("coreElement" to ELEMENTS[day % 10 / 2], "elements" to ELEMENTS.indices.map { index ->
        val share = pillars.count { it == index } * 1000.0 / pillars.size
        obj("element" to ELEMENTS[index], "label" to elementInfo(ELEMENTS[index]).getString("label"), "percentage" to share.roundToInt() / 10.0)
    })
}

private fun ZenoraBackend.todayReading(user: User): JSONObject {
    val dayElement = dayElement(today())
    val core = energyProfile(user)?.getString("coreElement") ?: dayElement
    val day = elementInfo(dayElement)
    val relation = RELATIONS[Math.floorMod(ELEMENTS.indexOf(dayElement) - ELEMENTS.indexOf(core), 5)]
    return obj(
        "date" to today().toString(), "dayElement" to dayElement, "title" to "A ${day.getString("label")} day",
        "overview" to "Today carries ${day.getString("quality")}. Your core element is ${elementInfo(core).getString("label")}.",
        "insight" to relation, "needs" to elementInfo(core).getString("needs"),
    )
}

internal fun ZenoraBackend.generatedRoutes() {
    get("energy/profile") { call -> energyProfile(call.user) }
    post("energy/today-reading") { call -> todayReading(call.user) }
    post("energy/today-deep-reading") { call ->
        if (!call.user.premium) throw BusinessError(MEMBERSHIP_REQUIRED, "The deep reading is for members")
        val reading = todayReading(call.user)
        val day = elementInfo(reading.getString("dayElement"))
        reading.pick("date", "dayElement", "title", "overview").put("reason", reading.getString("insight"))
            .put("emotionPattern", "With ${day.getString("quality")} in the air, feelings rise and pass quickly.")
            .put("opportunity", "Use the ${day.getString("label")} energy for ${day.getString("quality")}.")
            .put("caution", "Avoid forcing what needs ${reading.getString("needs")}.")
            .put("activities", obj(
                "mind" to "${day.getString("practice")} for five minutes.", "body" to "A slow walk outside.",
                "environment" to "Bring one ${day.getString("label").lowercase()} touch into your room.",
            ))
    }

    post("meditation/arrange") { call ->
        val content = call.text("content")
        consume(call.user, "MEDITATION")
        val mood = Regex("Current feeling: ([^.]+)\\.").find(content)?.groupValues?.get(1)?.trim()
        val reason = content.substringAfter("Reason:", "").trim().replace(Regex("(?<=[a-z])(?=[A-Z])"), " ").ifEmpty { null }
        val focus = reason ?: content.takeIf { mood == null && it.isNotEmpty() } ?: "this moment"
        val guidance = listOf(
            "Settle into a comfortable posture. Let your eyes close and feel your breath.",
            mood?.let { "You are feeling $it. Let that feeling be here, without pushing it away." }
                ?: "Notice whatever is here. Let it be, without pushing it away.",
            "Bring to mind $focus. Breathe in slowly, and breathe out a little longer.",
            "Rest for a few more breaths. When you are ready, open your eyes gently.",
        )
        val meditation = Meditation(newId(), mood?.let { "A practice for feeling $it" } ?: "A quiet moment", guidance)
        call.user.meditations += meditation
        val media = "$baseUrl/media/meditation/${meditation.id}"
        obj(
            "title" to meditation.title, "subtitle" to (reason ?: "One minute of stillness"),
            "summary" to "A ${guidance.size}-step guided practice for $focus.", "durationMs" to MEDITATION_MILLIS,
            "recordId" to meditation.id, "bgm" to obj("url" to "$media/bgm.wav"),
            // No video: the player shows the poster, under its white subtitles and controls.
            "visual" to obj("posterUrl" to "$media/poster.png"),
            "guidanceClips" to guidance.indices.map { index ->
                obj(
                    "id" to "clip-$index", "startOffsetMs" to index * 15_000L, "durationMs" to CLIP_MILLIS,
                    "audioUrl" to "$media/clip-$index.wav", "subtitleUrl" to "$media/clip-$index.srt",
                )
            },
        )
    }
    post("meditation/feedback") { call ->
        val meditation = call.user.meditations.firstOrNull { it.id == call.body.optLong("recordId") }
            ?: throw BusinessError(INVALID_PARAMETER, "Unknown meditation record")
        meditation.feedback = call.text("feedback")
        Unit
    }

    stream("divination/analyze") { call ->
        val question = call.text("question")
        if (question.isEmpty()) throw BusinessError(INVALID_PARAMETER, "Please write your question")
        requireQuota(call.user, "DIVINATION")
        val categories = ranked(question, data.getJSONArray("questionCategories").objects())
        val secondary = categories.getOrNull(1)
        optimizedQuestion(question) + "@@META@@" + obj(
            "category" to (categories.firstOrNull()?.getString("category") ?: "other"),
            "categoryName" to (categories.firstOrNull()?.getString("categoryName") ?: "Other"),
            "secondaryCategory" to (secondary?.getString("category") ?: "other"),
            "secondaryCategoryName" to (secondary?.getString("categoryName") ?: "Other"),
        )
    }
    post("divination/cast") { call ->
        val lines = call.body.optJSONArray("yaoCodes")
        val yao = (0 until (lines?.length() ?: 0)).map { lines!!.optInt(it) }
        if (yao.size != 6 || yao.any { it !in 6..9 }) throw BusinessError(INVALID_PARAMETER, "Six line values from 6 to 9 are needed")
        consume(call.user, "DIVINATION")
        val category = call.text("category").ifEmpty { "other" }
        val categoryName = data.getJSONArray("questionCategories").objects()
            .firstOrNull { it.getString("category") == category }?.getString("categoryName") ?: "Other"
        val record = Divination(newId(), call.text("question"), category, categoryName, yao, call.lang, now())
        call.user.divinations.add(0, record)
        cast(record)
    }
    post("divination/reading") { call ->
        val record = divination(call, call.body.optLong("recordId"))
        obj("content" to (record.reading ?: reading(record).also { record.reading = it }))
    }
    get("divination/history") { call ->
        page(call.user.divinations.map {
            obj("recordId" to it.id, "question" to it.question.ifEmpty { null }, "lang" to it.lang, "createdAt" to timestamp(it.createdAt))
        }, call, 10)
    }
    get("divination/detail") { call ->
        val record = divination(call, call.param("recordId").toLongOrNull() ?: 0)
        cast(record).put("simpleReading", record.reading).put("deepReadingDone", record.deepReading != null)
    }
    post("divination/deep-reading") { call ->
        val record = divination(call, call.body.optLong("recordId"))
        record.deepReading ?: run {
            consume(call.user, "DIVINATION_DEEP")
            deepReading(record).also { record.deepReading = it }
        }
    }

    post("blessing/match") { call ->
        val templateCode = call.text("templateCode")
        val template = templateCode.takeIf { it.isNotEmpty() }?.let { code ->
            data.getJSONArray("blessingTemplates").objects().flatMap { it.getJSONArray("templates").objects() }
                .firstOrNull { it.getString("templateCode") == code } ?: throw BusinessError(INVALID_PARAMETER, "Unknown template")
        }
        val wish = template?.getString("content") ?: call.text("content")
        if (wish.isEmpty()) throw BusinessError(INVALID_PARAMETER, "Please write your wish")
        val deity = template?.let { bodhisattva(it.getString("bodhisattvaCode")) }
            ?: data.getJSONArray("bodhisattvas").objects().maxBy { score(wish, it) }
        consume(call.user, "BLESSING")
        val blessing = Blessing(
            newId(), deity, wish, deity.getString("mantra"),
            "${deity.getString("name")} holds your wish: \u201c${wish.trimEnd('.', '!', '。')}\u201d. May ${deity.getString("blessingDirections").lowercase()} be with you.",
            call.lang, now(),
        )
        call.user.blessings.add(0, blessing)
        deity.pick("bodhisattvaCode", "imageUrl", "avatarUrl", "name").put("sanskritBlessing", blessing.sanskritBlessing)
            .put("sanskritExplain", blessing.sanskritExplain).put("createdAt", timestamp(blessing.createdAt))
    }
    get("blessing/history") { call ->
        JSONArray(call.user.blessings.map {
            it.bodhisattva.pick("bodhisattvaCode", "name", "imageUrl").put("id", it.id).put("lang", it.lang)
                .put("wishContent", it.wish).put("sanskritBlessing", it.sanskritBlessing)
                .put("sanskritExplain", it.sanskritExplain).put("createdAt", timestamp(it.createdAt)).put("isVowed", it.isVowed)
        })
    }

    stream("zen-master/chat") { call ->
        val message = call.text("content")
        if (message.isEmpty()) throw BusinessError(INVALID_PARAMETER, "Please write a message")
        if (message.length > 2000) throw BusinessError(MESSAGE_TOO_LONG, "Your message is too long")
        consume(call.user, "NORA")
        val topic = ranked(message, data.getJSONArray("zenTopics").objects()).firstOrNull()
        val echo = if (message.length > 80) message.take(80) + "…" else message
        val turn = call.user.chat.count { it.role == 1 } + 1
        val reply = "You said: \u201c$echo\u201d. " + (topic?.getString("teaching") ?: data.getString("zenTeaching")) +
            if (turn > 1) " We have spoken $turn times now; notice what has changed since the first." else " Take one slow breath before you answer."
        val content = reply + (topic?.let { "@@META@@" + it.pick("category", "categoryName", "content") } ?: "")
        call.user.chat += ChatMessage(newId(), 1, message)
        call.user.chat += ChatMessage(newId(), 2, content)
        content
    }
    get("zen-master/history") { call -> JSONArray(call.user.chat.map { obj("id" to it.id, "msgRole" to it.role, "content" to it.content) }) }
    post("zen-master/report") { call ->
        val messageId = call.body.optLong("messageId")
        if (call.user.chat.none { it.id == messageId && it.role == 2 }) throw BusinessError(REPORT_TARGET_INVALID, "This message can't be reported")
        val reason = call.text("reason")
        if (reason !in listOf("porn", "violence", "political", "insult", "privacy", "irrelevant", "other")) {
            throw BusinessError(INVALID_PARAMETER, "Unknown reason")
        }
        call.user.reports += obj("messageId" to messageId, "reason" to reason, "remark" to call.text("remark").ifEmpty { null })
        Unit
    }
}

/** How many of [entry]'s keywords [text] names. */
private fun score(text: String, entry: JSONObject) = entry.getJSONArray("keywords").strings().count { it in text.lowercase() }

/** The entries whose keywords [text] names, best first. */
private fun ranked(text: String, entries: List<JSONObject>) = entries.filter { score(text, it) > 0 }.sortedByDescending { score(text, it) }

private fun optimizedQuestion(question: String): String {
    val plain = question.replace(Regex("\\s+"), " ").trimEnd('?', '.', '!', ' ', '？', '。')
    val asked = Regex("^(how|what|should|will|can|could|is|are|do|does|why|when|where|which|who|would)\\b", RegexOption.IGNORE_CASE).containsMatchIn(plain)
    return if (asked) plain.replaceFirstChar { it.uppercase() } + "?" else "What should I understand about ${plain.replaceFirstChar { it.lowercase() }}?"
}

private fun ZenoraBackend.divination(call: Call, id: Long) =
    call.user.divinations.firstOrNull { it.id == id } ?: throw BusinessError(INVALID_PARAMETER, "Unknown divination record")

/** Top line first, 1 for yang: 7 and 9 are yang, 6 and 9 are changing. */
private fun primaryBits(yao: List<Int>) = yao.joinToString("") { if (it % 2 == 1) "1" else "0" }

private fun changedBits(yao: List<Int>) =
    yao.takeIf { it.any { line -> line == 6 || line == 9 } }?.joinToString("") { if (it == 6 || it == 7) "1" else "0" }

/** Changing line positions, counted from the bottom (1..6). */
private fun movingLines(yao: List<Int>) = yao.reversed().withIndex().filter { it.value == 6 || it.value == 9 }.map { it.index + 1 }

private fun ZenoraBackend.trigram(bits: String) = data.getJSONArray("trigrams").objects().indexOfFirst { it.getString("bits") == bits }

private fun ZenoraBackend.hexagram(bits: String): JSONObject {
    val upperIndex = trigram(bits.take(3))
    val lowerIndex = trigram(bits.drop(3))
    val number = data.getJSONArray("kingWen").getJSONArray(upperIndex).getInt(lowerIndex)
    val name = data.getJSONArray("hexagramNames").getString(number - 1)
    val upper = data.getJSONArray("trigrams").getJSONObject(upperIndex)
    val lower = data.getJSONArray("trigrams").getJSONObject(lowerIndex)
    return obj(
        "binaryCode" to bits, "kingWenId" to number, "name" to name,
        "upperTrigram" to upper.getString("name"), "lowerTrigram" to lower.getString("name"),
        "judgmentZhHant" to "${upper.getString("zh")}上${lower.getString("zh")}下：${upper.getString("image")}在上，${lower.getString("image")}在下。",
        "judgmentEn" to "$name: ${upper.getString("name")} above ${lower.getString("name")}.",
        "judgmentModern" to "Outwardly ${upper.getString("quality")}, inwardly ${lower.getString("quality")}.",
    )
}

private fun ZenoraBackend.cast(record: Divination) = obj(
    "recordId" to record.id, "benHexagram" to hexagram(primaryBits(record.yaoCodes)),
    "bianHexagram" to changedBits(record.yaoCodes)?.let { hexagram(it) },
)

private fun ZenoraBackend.reading(record: Divination): String {
    val primary = hexagram(primaryBits(record.yaoCodes))
    val changed = changedBits(record.yaoCodes)?.let { hexagram(it) }
    val moving = movingLines(record.yaoCodes)
    return buildString {
        if (record.question.isNotEmpty()) append("On \u201c${record.question}\u201d: ")
        append("the hexagram ${primary.getInt("kingWenId")}, ${primary.getString("name")}, answers. ${primary.getString("judgmentModern")} ")
        if (changed == null) {
            append("No line is changing, so the situation holds steady for now; work with it as it is.")
        } else {
            append("The ${if (moving.size == 1) "line" else "lines"} ${moving.joinToString()} ${if (moving.size == 1) "is" else "are"} changing, ")
            append("turning it into ${changed.getInt("kingWenId")}, ${changed.getString("name")}: ${changed.getString("judgmentModern").replaceFirstChar { it.lowercase() }}")
        }
        append(" For this ${record.categoryName.lowercase()} question, move with ${primary.getString("judgmentModern").substringAfter("inwardly ").trimEnd('.')}.")
    }
}

private fun ZenoraBackend.deepReading(record: Divination): JSONObject {
    val primary = hexagram(primaryBits(record.yaoCodes))
    val changed = changedBits(record.yaoCodes)?.let { hexagram(it) }
    val moving = movingLines(record.yaoCodes)
    val upper = data.getJSONArray("trigrams").getJSONObject(trigram(primary.getString("binaryCode").take(3)))
    val lower = data.getJSONArray("trigrams").getJSONObject(trigram(primary.getString("binaryCode").drop(3)))
    fun lineName(position: Int) = (if (record.yaoCodes[6 - position] % 2 == 1) "Nine " else "Six ") + LINE_PLACES[position - 1]
    val core = moving.lastOrNull()
    val topic = record.categoryName.lowercase()
    return obj(
        "question" to record.question.ifEmpty { null }, "questionTags" to record.categoryName,
        "primaryHexagramName" to primary.getString("name"), "situationMeaning" to primary.getString("judgmentModern"),
        "transformedHexagramName" to changed?.getString("name"), "transformationMeaning" to changed?.getString("judgmentModern"),
        "movingLines" to moving, "coreLine" to core,
        "questionSummary" to "A $topic question met by ${primary.getString("name")}.",
        "mainReminder" to "Let ${lower.getString("quality")} guide you from within.",
        "decisionTendency" to if (moving.isEmpty()) "Hold your course." else "Prepare for change.",
        "currentOverview" to primary.getString("judgmentEn"),
        "advantages" to listOf("Inner ${lower.getString("quality")}", "Outer ${upper.getString("quality")}"),
        "limitations" to listOf("Too much ${upper.getString("quality")} can overwhelm ${lower.getString("quality")}"),
        "mainConflict" to "Between ${upper.getString("name")} outside and ${lower.getString("name")} inside.",
        "overlookedFactor" to "How ${lower.getString("name").lowercase()} already shapes your $topic.",
        "keyChangeOverview" to (changed?.let { "From ${primary.getString("name")} to ${it.getString("name")}." } ?: "No line changes."),
        "coreLineAnalysis" to core?.let {
            obj(
                "lineName" to lineName(it), "meaning" to "The turning point of the hexagram.",
                "relationToQuestion" to "It marks where your $topic question moves.", "keyConflict" to "Holding on or letting go.",
                "implication" to "Act when this line's moment comes.",
            )
        },
        "supportingLineAnalysis" to moving.dropLast(1).map { obj("lineName" to lineName(it), "meaning" to "It prepares the change.") },
        "changeLogic" to if (changed == null) "Stable lines keep the situation as it is." else "Changing lines turn yin and yang into each other.",
        "transformedState" to (changed?.getString("judgmentModern") ?: primary.getString("judgmentModern")),
        "dimensions" to listOf(obj("dimension" to record.categoryName, "analysis" to primary.getString("judgmentModern"), "decisionImplication" to "Move with ${lower.getString("quality")}.")),
        "timelineCurrent" to primary.getString("judgmentEn"),
        "timelineNearTerm" to (changed?.getString("judgmentEn") ?: "More of the same."),
        "timelineLongTerm" to "What you build with ${lower.getString("quality")} lasts.",
        "risks" to listOf(obj("risk" to "Rushing", "reason" to "${upper.getString("name")} pushes outward.", "signal" to "Impatience.", "response" to "Pause and breathe.")),
        "opportunities" to listOf(obj("opportunity" to lower.getString("quality").replaceFirstChar { it.uppercase() }, "whyFavorable" to "It is your inner strength now.", "howToUse" to "Start small.")),
        "actionPlan" to listOf(
            obj("stage" to "Now", "action" to "Name what you want.", "condition" to "A quiet moment.", "reason" to "Clarity first."),
            obj("stage" to "Soon", "action" to "Take one step.", "condition" to "When the way opens.", "reason" to "Change follows action."),
        ),
        "coreConclusion" to "${primary.getString("name")}${changed?.let { " becoming ${it.getString("name")}" } ?: ""}: trust ${lower.getString("quality")}.",
        "reflectionQuestions" to listOf("What would ${lower.getString("quality")} do here?", "What are you ready to let change?"),
    )
}
