/*
 * Builds the bootstrap query, trimming the version and returning null unless it is 1 to 32
 * letters, digits, dots or hyphens, so " 2.1 " is sent as 2.1.
 */
package com.dalroza.zenora.core.appreview

internal object AppReviewRequestContract {
    const val path = "/api/v1/front/app/bootstrap"
    const val platform = "android"

    private val versionPattern = Regex("""^[A-Za-z0-9.-]{1,32}$""")

    fun query(versionName: String): Map<String, String>? {
        val normalizedVersion = versionName.trim()
        if (!versionPattern.matches(normalizedVersion)) {
            return null
        }

        return linkedMapOf(
            "platform" to platform,
            "versionCode" to normalizedVersion,
        )
    }
}
