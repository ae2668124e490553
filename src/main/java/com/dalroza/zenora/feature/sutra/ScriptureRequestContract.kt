/*
 * Builds scripture API paths and list query parameters. Each path builder runs every
 * caller-supplied code through safeSegment and returns null if any code fails, so callers get
 * either a complete path or none. listQuery turns paging and filters into a string map and leaves
 * blank filters out.
 */
package com.dalroza.zenora.feature.sutra

object ScriptureRequestContract {
    fun detailPath(code: String): String? = safeSegment(code)?.let { "$base/$it" }

    fun chapterPath(
        code: String,
        chapterCode: String,
    ): String? {
        val safeCode = safeSegment(code) ?: return null
        val safeChapter = safeSegment(chapterCode) ?: return null
        return "$base/$safeCode/chapter/$safeChapter/passages"
    }

    fun passagePath(passageCode: String): String? = safeSegment(passageCode)?.let { "/api/v1/front/scripture/passage/$it" }

    fun listQuery(
        pageNum: Int,
        pageSize: Int,
        difficulty: String?,
        categories: List<String>,
    ): Map<String, String> =
        buildMap {
            put("pageNum", pageNum.toString())
            put("pageSize", pageSize.toString())
            difficulty?.trim()?.takeIf { it.isNotEmpty() }?.let { put("difficulty", it) }
            // Example: [" a ", "", "b"] gives category=a,b; a list with only blank entries adds no
            // category key.
            categories
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .takeIf { it.isNotEmpty() }
                ?.let { put("category", it.joinToString(",")) }
        }

    // Returns the trimmed value if it is a safe single path segment, otherwise null.
    internal fun safeSegment(value: String): String? {
        val normalized = value.trim()
        // "." and ".." are rejected here because they pass the character check below but would act
        // as path navigation.
        if (normalized.isEmpty() || normalized == "." || normalized == "..") return null
        return normalized.takeIf { segment ->
            segment.all { char -> char.isLetterOrDigit() || char in "-_.~" }
        }
    }

    private const val base: String = "/api/v1/front/scripture"
}
