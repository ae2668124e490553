/*
 * Part of the local backend stand-in (see ZenoraBackend.kt): sign-in by e-mail code, tokens,
 * the user's profile and stats, onboarding, benefit quotas, app bootstrap, products, orders and
 * the payment ticket (which never leads to a paid order here).
 */
package stubs.backend

import java.time.YearMonth
import org.json.JSONObject

private val EMAIL = Regex("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", RegexOption.IGNORE_CASE)
private const val CODE_LIFETIME_MILLIS = 10 * 60_000L

internal fun ZenoraBackend.accountRoutes() {
    post("auth/send-code", auth = false) { call ->
        val email = call.text("email").lowercase()
        if (!EMAIL.matches(email)) throw BusinessError(INVALID_PARAMETER, "Please enter a valid e-mail address")
        val code = (100_000 + random.nextInt(900_000)).toString()
        sentCodes[email] = SentCode(code, now() + CODE_LIFETIME_MILLIS)
        // No e-mail is sent in this stub: the code is only printed to standard output, and tests
        // read it back through `lastCode` instead of a mailbox, unlike the real sign-in, which
        // mails the code to the address.
        println("ZenoraBackend: e-mail code for $email is $code")
        Unit
    }
    post("auth/login", auth = false) { call ->
        val email = call.text("email").lowercase()
        val sent = sentCodes[email]
        if (sent == null || sent.code != call.text("code") || now() > sent.expiresAt) {
            throw BusinessError(INVALID_PARAMETER, "The code is wrong or has expired")
        }
        sentCodes.remove(email)
        val existing = users.values.firstOrNull { it.email == email }
        val user = existing ?: User(newId(), email).also { users[it.id] = it }
        user.activeDays += today()
        val session = Session(user.id, call.header("X-Device-Id").orEmpty(), token(), now() + refreshTokenLifetimeMillis)
        sessions += issueAccessToken(session)
        obj(
            "accessToken" to session.accessToken, "refreshToken" to session.refreshToken,
            "newUser" to (existing == null), "userInfo" to profile(user),
        )
    }
    post("auth/refresh-token", auth = false) { call ->
        val session = sessions.firstOrNull { it.refreshToken == call.text("refreshToken") }
            ?: throw BusinessError(INVALID_TOKEN, "Invalid refresh token")
        if (now() > session.refreshExpiresAt) {
            sessions.remove(session)
            throw BusinessError(REFRESH_TOKEN_EXPIRED, "Please sign in again")
        }
        users.getValue(session.userId).activeDays += today()
        obj("accessToken" to issueAccessToken(session).accessToken)
    }
    post("auth/logout") { call -> sessions.remove(call.session); Unit }

    get("user/info") { call -> profile(call.user) }
    post("user/update-info") { call ->
        val user = call.user
        val body = call.body
        call.text("nickname").takeIf { it.isNotEmpty() }?.let { user.nickname = it }
        body.optJSONObject("birthday")?.let { user.birthday = it }
        body.optJSONObject("birthTime")?.let { user.birthTime = it }
        if (body.has("gender")) user.gender = body.getInt("gender")
        body.optJSONObject("birthLocation")?.let { user.birthLocation = it }
        profile(user)
    }
    post("user/upload-avatar") { call ->
        val boundary = call.header("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"', ' ')
        val jpeg = filePart(call.bytes, boundary) ?: throw BusinessError(INVALID_PARAMETER, "No image in the upload")
        call.user.avatar = jpeg
        call.user.avatarVersion++
        obj("success" to true, "avatarUrl" to avatarUrl(call.user))
    }
    post("user/delete-account") { call ->
        users.remove(call.user.id)
        sessions.removeAll { it.userId == call.user.id }
        Unit
    }
    get("user/stat") { call ->
        val user = call.user
        var streak = 0
        while (today().minusDays(streak.toLong()) in user.activeDays) streak++
        obj(
            "consecutiveLoginDays" to streak, "meditationCount" to user.meditations.size,
            "blessingCount" to user.blessings.size, "divinationCount" to user.divinations.size,
            "vowCount" to user.blessings.size,
        )
    }

    get("onboarding/questionnaire") { obj("questions" to data.getJSONArray("questionnaire")) }
    post("onboarding/answers") { call ->
        call.user.answers = call.body.optJSONArray("answers") ?: throw BusinessError(INVALID_PARAMETER, "No answers")
        Unit
    }
    post("onboarding/complete-profile") { call -> call.user.profileCompleted = true; Unit }

    get("benefit/policy-list", auth = false) { data.getJSONObject("policies") }
    get("benefit/my") { call ->
        val user = call.user
        val keys = policies(user).filter { it.getString("semantics") != "FREE" }.map { it.getString("benefitKey") }
        obj("premium" to user.premium, "benefits" to keys.map { obj("benefitKey" to it, "remaining" to remaining(user, it)) })
    }
    get("app/bootstrap", auth = false) { call -> obj("reviewMode" to ("${call.param("platform")}:${call.param("versionCode")}" in reviewVersions)) }

    get("stripe/product/list") { data.getJSONObject("products") }
    post("stripe/web-ticket") { call ->
        val products = data.getJSONObject("products").let { it.getJSONArray("subscriptions").objects() + it.getJSONArray("packs").objects() }
        val product = products.firstOrNull { it.getString("lookupKey") == call.param("lookupKey") }
            ?: throw BusinessError(INVALID_PARAMETER, "Unknown product")
        if (product.getString("benefitType") == "MEMBERSHIP" && call.user.premium) {
            throw BusinessError(MEMBERSHIP_ALREADY_ACTIVE, "Your membership is already active")
        }
        // The order stays pending: the stand-in has no payment behind its bridge page.
        call.user.orders.add(0, obj(
            "orderNo" to "ZN${newId()}", "purchaseType" to product.getString("benefitType"),
            "purchaseTime" to timestamp(now()), "quantity" to product.optInt("quantity"),
            "price" to product.getDouble("unitAmount"), "currency" to product.getString("currency").uppercase(),
            "status" to 0, "isRenewal" to false,
        ))
        obj("ticket" to token(), "bridgeUrl" to baseUrl.replaceFirst("http:", "https:") + "/stripe/bridge", "expiresIn" to 900)
    }
    get("order/purchase-list") { call -> page(call.user.orders, call, 20) }
}

internal fun ZenoraBackend.profile(user: User) = obj(
    "userId" to user.id, "email" to user.email, "nickname" to user.nickname, "avatarUrl" to avatarUrl(user),
    "birthday" to user.birthday, "birthTime" to user.birthTime, "gender" to user.gender,
    "birthLocation" to user.birthLocation, "isMember" to user.premium, "profileCompleted" to user.profileCompleted,
)

private fun ZenoraBackend.avatarUrl(user: User) = user.avatar?.let { "$baseUrl/media/avatar/${user.id}-${user.avatarVersion}" }

private fun ZenoraBackend.issueAccessToken(session: Session) = session.apply {
    accessToken = token()
    accessExpiresAt = now() + accessTokenLifetimeMillis
}

/** The bytes of the first part of a multipart/form-data body. */
private fun filePart(body: ByteArray, boundary: String): ByteArray? {
    if (boundary.isEmpty()) return null
    val text = String(body, Charsets.ISO_8859_1)
    val start = text.indexOf("\r\n\r\n", text.indexOf("--$boundary").takeIf { it >= 0 } ?: return null) + 4
    val end = text.indexOf("\r\n--$boundary", start)
    return if (start < 4 || end <= start) null else body.copyOfRange(start, end)
}

private fun ZenoraBackend.policies(user: User): List<JSONObject> =
    data.getJSONObject("policies").getJSONArray(if (user.premium) "premium" else "normal").objects()

private fun ZenoraBackend.policy(user: User, key: String) =
    policies(user).firstOrNull { it.getString("benefitKey") == key } ?: throw BusinessError(INVALID_PARAMETER, "No benefit $key")

private fun period(policy: JSONObject) = if (policy.optString("cycle") == "DAILY") today().toString() else YearMonth.now().toString()

private fun used(user: User, key: String, policy: JSONObject) = user.used[key]?.takeIf { it.first == period(policy) }?.second ?: 0

/** What is left of [key] for [user]: the cycle's count less its uses, plus credits bought. */
internal fun ZenoraBackend.remaining(user: User, key: String): Int {
    val policy = policy(user, key)
    val bought = user.purchased[key] ?: 0
    return when (policy.getString("semantics")) {
        "FREE" -> Int.MAX_VALUE
        "QUOTA" -> maxOf(0, policy.optInt("count") - used(user, key, policy)) + bought
        else -> bought
    }
}

/** Fails with the quota status when nothing of [key] is left (the daily one for a daily quota). */
internal fun ZenoraBackend.requireQuota(user: User, key: String) {
    if (remaining(user, key) > 0) return
    val daily = policy(user, key).optString("cycle") == "DAILY"
    throw BusinessError(if (daily) DAILY_LIMIT_EXCEEDED else QUOTA_EXCEEDED, "You have no ${key.lowercase()} uses left")
}

/** Uses one of [key]: from the cycle's count first, then from credits bought. */
internal fun ZenoraBackend.consume(user: User, key: String) {
    requireQuota(user, key)
    val policy = policy(user, key)
    val used = used(user, key, policy)
    when {
        policy.getString("semantics") == "FREE" -> Unit
        policy.getString("semantics") == "QUOTA" && used < policy.optInt("count") -> user.used[key] = period(policy) to used + 1
        else -> user.purchased[key] = (user.purchased[key] ?: 0) - 1
    }
}
