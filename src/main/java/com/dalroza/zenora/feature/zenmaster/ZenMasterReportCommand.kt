/*
 * Builds a report on a message and turns it into JSON; create normalizes the free-text remark
 * before the constructor checks it.
 */
package com.dalroza.zenora.feature.zenmaster

import org.json.JSONObject

data class ZenMasterReportCommand(
    val messageId: Long,
    val reason: ZenMasterReportReason,
    val remark: String?,
) {
    init {
        require(messageId > 0)
        // A non-positive id or a remark over 500 characters throws IllegalArgumentException.
        require(remark == null || remark.length <= MaximumRemarkLength)
    }

    fun toJSON(): JSONObject = JSONObject()
        .put("messageId", messageId)
        .put("reason", reason.rawValue)
        .apply { remark?.let { put("remark", it) } }

    companion object {
        const val MaximumRemarkLength = 500

        fun create(
            messageId: Long,
            reason: ZenMasterReportReason,
            remark: String,
        ): ZenMasterReportCommand {
            // Example: a blank remark becomes null and is left out of the JSON, and a
            // 600-character remark is cut to 500.
            val normalizedRemark = remark.trim().take(MaximumRemarkLength).ifEmpty { null }
            return ZenMasterReportCommand(messageId, reason, normalizedRemark)
        }
    }
}
