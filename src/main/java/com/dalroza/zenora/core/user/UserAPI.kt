/*
 * Wraps user-profile HTTP calls: each method builds an APIEndpoint, passes it with the caller's
 * completion to apiClient.send, and returns the resulting cancellable handle. Profile reads and
 * updates parse the response with UserProfile.fromJson. Avatar upload and account deletion report
 * only success or failure.
 */
package com.dalroza.zenora.core.user

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import java.util.UUID
import org.json.JSONObject

class UserAPI(private val apiClient: APIClient) {
    fun currentUser(
        completion: (Result<UserProfile>) -> Unit,
    ): APICancellable = apiClient.send(
        APIEndpoint(
            method = APIHTTPMethod.GET,
            path = "/api/v1/front/user/info",
            parseResult = UserProfile::fromJson,
        ),
        completion,
    )

    fun updateInfo(
        nickname: String? = null,
        birthday: UserBirthday? = null,
        birthTime: UserBirthTime? = null,
        gender: Int? = null,
        birthLocation: UserBirthLocation? = null,
        completion: (Result<UserProfile>) -> Unit,
    ): APICancellable {
        // Only non-null arguments are put in the body, so omitted fields are not sent. A call with
        // every argument null posts an empty object.
        val body = JSONObject()
        // Blank or whitespace-only nicknames are dropped, and a sent nickname is trimmed.
        nickname?.trim()?.takeIf(String::isNotEmpty)?.let { body.put("nickname", it) }
        birthday?.let { body.put("birthday", it.toJson()) }
        birthTime?.let { body.put("birthTime", it.toJson()) }
        gender?.let { body.put("gender", it) }
        birthLocation?.let { body.put("birthLocation", it.toJson()) }
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/user/update-info",
                body = body,
                parseResult = UserProfile::fromJson,
            ),
            completion,
        )
    }

    fun uploadAvatar(
        jpegData: ByteArray,
        completion: (Result<Unit>) -> Unit,
    ): APICancellable {
        // Empty data throws IllegalArgumentException before any request is built.
        require(jpegData.isNotEmpty())
        // A random boundary per request makes it unlikely to appear inside the JPEG bytes.
        val boundary = "Boundary-${UUID.randomUUID()}"
        val header = buildString {
            append("--").append(boundary).append("\r\n")
            append("Content-Disposition: form-data; name=\"file\"; filename=\"avatar.jpg\"\r\n")
            append("Content-Type: image/jpeg\r\n\r\n")
        }.toByteArray(Charsets.UTF_8)
        val footer = "\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8)
        // The body is the boundary line, the part headers, a blank line, the raw JPEG bytes, and
        // then the closing boundary with trailing dashes.
        val body = header + jpegData + footer
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/user/upload-avatar",
                bodyData = body,
                headers = mapOf("Content-Type" to "multipart/form-data; boundary=$boundary"),
                parseResult = { raw ->
                    val json = raw as? JSONObject
                    if (json != null && json.has("success") && json.optBoolean("success").not()) {
                        // A JSON object with success set to false becomes a failure. Responses
                        // that are not objects, or that lack the field, count as success.
                        throw APIError.MissingResult
                    }
                },
            ),
            completion,
        )
    }

    /**
     * Passes no body, and any parsed response is accepted as success.
     */
    fun deleteAccount(completion: (Result<Unit>) -> Unit): APICancellable = apiClient.send(
        APIEndpoint(
            method = APIHTTPMethod.POST,
            path = "/api/v1/front/user/delete-account",
            headers = mapOf("Content-Type" to "application/x-www-form-urlencoded"),
            parseResult = { },
        ),
        completion,
    )
}
