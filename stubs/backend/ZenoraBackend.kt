/*
 * A local stand-in for the app's backend: the server behind /api/v1/front/..., which can't be had
 * here. Written from the app's callers alone (the API classes under core/ and feature/), on the
 * JDK's built-in HTTP server. It keeps real state in memory (accounts, sessions, tokens, quotas,
 * histories), reads its catalogue from catalogue.json beside this file, builds its generated content
 * from the request and the stored data, and serves the media it names. It answers every purchase
 * unpaid. The routes live in AccountRoutes.kt, CatalogueRoutes.kt, GeneratedContent.kt and Media.kt.
 *
 * Run alone: see README ("Stand-ins"); from tests: ZenoraBackend.start() on a free port.
 */
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The app's FrontAPIStatusCode values (and the one raw status it knows) that this server sends.
internal const val TOKEN_EXPIRED = 11290001
internal const val INVALID_TOKEN = 11290002
internal const val TOKEN_MISSING = 11290003
internal const val REFRESH_TOKEN_EXPIRED = 11290004
internal const val INVALID_PARAMETER = 11290065
internal const val QUOTA_EXCEEDED = 11290066
internal const val DAILY_LIMIT_EXCEEDED = 11290067
internal const val MEMBERSHIP_REQUIRED = 11290111
internal const val MESSAGE_TOO_LONG = 11290114
internal const val REPORT_TARGET_INVALID = 11290361
internal const val MEMBERSHIP_ALREADY_ACTIVE = 290348

/** A business error: sent as HTTP 200 with this non-zero status, as the app's APIClient expects. */
class BusinessError(val status: Int, message: String) : Exception(message)

/** A non-JSON reply (media). */
internal class Media(val type: String, val bytes: ByteArray)

class ZenoraBackend private constructor(private val server: HttpServer) {
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    /** Token lifetimes; a test may shorten them to see an access token expire and be refreshed. */
    var accessTokenLifetimeMillis = 2 * 60 * 60_000L
    var refreshTokenLifetimeMillis = 30 * 24 * 60 * 60_000L

    /**
     * The app versions under review, as "platform:versionCode" (the app sends "android" and its
     * version name, e.g. "android:1.0.0"): from the comma-separated system property
     * `zenora.reviewVersions` at the start, none by default; a test may set them.
     */
    @Volatile
    var reviewVersions: Set<String> =
        System.getProperty("zenora.reviewVersions").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()

    /** Every account by id. Public so that a test may read the state (or, tests alone, mark a user premium). */
    val users = mutableMapOf<Long, User>()
    internal val sessions = mutableListOf<Session>()
    internal val sentCodes = mutableMapOf<String, SentCode>()
    internal val data = withBaseUrl(JSONObject(File("stubs/backend/catalogue.json").readText())) as JSONObject
    internal val random = SecureRandom()
    private var nextId = 1L
    private val routes = mutableListOf<Route>()
    private val lock = Any()

    init {
        accountRoutes()
        catalogueRoutes()
        generatedRoutes()
        mediaRoutes()
        server.createContext("/") { exchange -> dispatch(exchange) }
    }

    /** The last e-mail code sent to [email]. */
    fun lastCode(email: String): String? = synchronized(lock) { sentCodes[email.trim().lowercase()]?.code }

    fun stop() = server.stop(0)

    internal fun newId() = nextId++

    internal fun token(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))

    // Paths without a leading slash are under /api/v1/front/; "{}" stands for one path segment.
    internal fun get(path: String, auth: Boolean = true, handle: (Call) -> Any?) = add("GET", path, auth, false, handle)

    internal fun post(path: String, auth: Boolean = true, handle: (Call) -> Any?) = add("POST", path, auth, false, handle)

    /** An event stream: [handle] returns the whole text, sent as `delta` events and then `done`. */
    internal fun stream(path: String, handle: (Call) -> String) = add("POST", path, true, true, handle)

    private fun add(method: String, path: String, auth: Boolean, stream: Boolean, handle: (Call) -> Any?) {
        val full = if (path.startsWith("/")) path else "/api/v1/front/$path"
        routes += Route(method, Regex(full.replace("{}", "([^/]+)")), auth, stream, handle)
    }

    private fun dispatch(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val found = routes.firstNotNullOfOrNull { route ->
                route.pattern.matchEntire(path)?.takeIf { route.method == exchange.requestMethod }?.let { route to it }
            }
            if (found == null) return send(exchange, 404, "text/plain", "Not found".toByteArray())
            val (route, match) = found
            val call = Call(exchange, match.groupValues.drop(1))
            if (route.stream) return stream(exchange, call, route)
            val reply = try {
                when (val result = synchronized(lock) { handle(call, route) }) {
                    is Media -> return send(exchange, 200, result.type, result.bytes)
                    Unit -> envelope(0, "ok")
                    else -> envelope(0, "ok").put("result", result)
                }
            } catch (e: BusinessError) {
                envelope(e.status, e.message.orEmpty())
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().toByteArray())
        } catch (e: NoSuchElementException) {
            send(exchange, 404, "text/plain", "Not found".toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, "text/plain", e.toString().toByteArray())
        } finally {
            exchange.close()
        }
    }

    private fun handle(call: Call, route: Route): Any? {
        if (route.auth) authenticate(call)
        return try {
            route.handle(call)
        } catch (e: JSONException) {
            throw BusinessError(INVALID_PARAMETER, "Malformed request: ${e.message}")
        }
    }

    // The format APIStreamingClient reads: `event:` and `data:` lines, a blank line after each event.
    private fun stream(exchange: HttpExchange, call: Call, route: Route) {
        val events = try {
            val text = synchronized(lock) { handle(call, route) } as String
            Regex("\\S+\\s*").findAll(text).map { it.value }.chunked(3) { it.joinToString("") }
                .map { "event: delta\ndata: ${JSONObject().put("delta", it)}\n\n" }.toList() + "event: done\ndata: {}\n\n"
        } catch (e: BusinessError) {
            listOf("event: error\ndata: ${envelope(e.status, e.message.orEmpty())}\n\n")
        }
        exchange.responseHeaders.add("Content-Type", "text/event-stream; charset=utf-8")
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.use { out -> events.forEach { out.write(it.toByteArray()); out.flush() } }
    }

    // The app sends `Authorization: Bearer <access token>` (APIRequestHeaderProvider).
    private fun authenticate(call: Call) {
        val token = call.header("Authorization")?.trim()?.removePrefix("Bearer")?.trim().orEmpty()
        if (token.isEmpty()) throw BusinessError(TOKEN_MISSING, "Please sign in")
        val session = sessions.firstOrNull { it.accessToken == token } ?: throw BusinessError(INVALID_TOKEN, "Invalid token")
        if (now() > session.accessExpiresAt) throw BusinessError(TOKEN_EXPIRED, "Token expired")
        call.session = session
        call.user = users.getValue(session.userId).also { it.activeDays += today() }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun envelope(status: Int, message: String) = JSONObject().put("status", status).put("message", message)

    // Catalogue paths starting with /media/ are served here, so they get this server's address.
    private fun withBaseUrl(value: Any?): Any? = when (value) {
        is JSONObject -> value.apply { keys().asSequence().toList().forEach { put(it, withBaseUrl(get(it))) } }
        is JSONArray -> value.apply { for (i in 0 until length()) put(i, withBaseUrl(get(i))) }
        is String -> if (value.startsWith("/media/")) baseUrl + value else value
        else -> value
    }

    private class Route(val method: String, val pattern: Regex, val auth: Boolean, val stream: Boolean, val handle: (Call) -> Any?)

    companion object {
        /** Starts on [port] of 127.0.0.1 (0 = a free port). */
        fun start(port: Int = 0): ZenoraBackend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            server.executor = Executors.newCachedThreadPool { Thread(it, "zenora-backend").apply { isDaemon = true } }
            return ZenoraBackend(server).also { server.start() }
        }
    }
}

/** One request, with the signed-in user once authenticated. */
class Call(private val exchange: HttpExchange, val segments: List<String>) {
    lateinit var session: Session
    lateinit var user: User
    val bytes: ByteArray = exchange.requestBody.readBytes()
    private val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** The JSON body, whatever the Content-Type says (the app sets none for JSON). */
    val body: JSONObject by lazy { if (bytes.isEmpty()) JSONObject() else JSONObject(String(bytes, Charsets.UTF_8)) }
    val lang: String get() = header("Accept-Language")?.substringBefore(',')?.trim().orEmpty().ifEmpty { "en-US" }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun text(key: String): String = if (body.isNull(key)) "" else body.optString(key).trim()
    fun param(name: String): String = query[name].orEmpty().trim()
    fun int(name: String, default: Int): Int = query[name]?.trim()?.toIntOrNull() ?: default
}

/** One account and everything the stand-in keeps for it. */
class User(val id: Long, val email: String) {
    var nickname = email.substringBefore('@')
    var avatar: ByteArray? = null
    var avatarVersion = 0
    var birthday: JSONObject? = null
    var birthTime: JSONObject? = null
    var gender = 0
    var birthLocation: JSONObject? = null
    var premium = false
    var profileCompleted = false
    var answers = JSONArray()
    val activeDays = sortedSetOf<LocalDate>()
    /** Benefit key to (period, uses in that period); a new day or month starts from zero. */
    val used = mutableMapOf<String, Pair<String, Int>>()
    /** Credits bought per benefit key; only a paid order adds to them, and the stand-in never pays. */
    val purchased = mutableMapOf<String, Int>()
    val divinations = mutableListOf<Divination>()
    val blessings = mutableListOf<Blessing>()
    val meditations = mutableListOf<Meditation>()
    val chat = mutableListOf<ChatMessage>()
    val reports = mutableListOf<JSONObject>()
    val orders = mutableListOf<JSONObject>()
}

class Session(val userId: Long, val deviceId: String, val refreshToken: String, val refreshExpiresAt: Long) {
    var accessToken = ""
    var accessExpiresAt = 0L
}

class SentCode(val code: String, val expiresAt: Long)

class Divination(
    val id: Long, val question: String, val category: String, val categoryName: String,
    val yaoCodes: List<Int>, val lang: String, val createdAt: Long,
) {
    var reading: String? = null
    var deepReading: JSONObject? = null
}

class Blessing(
    val id: Long, val bodhisattva: JSONObject, val wish: String, val sanskritBlessing: String,
    val sanskritExplain: String, val lang: String, val createdAt: Long,
) {
    var isVowed = false
}

class Meditation(val id: Long, val title: String, val guidance: List<String>) {
    var feedback: String? = null
}

class ChatMessage(val id: Long, val role: Int, val content: String)

internal fun now() = System.currentTimeMillis()

internal fun today(): LocalDate = LocalDate.now()

private val TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC)

internal fun timestamp(millis: Long): String = TIMESTAMP.format(Instant.ofEpochMilli(millis))

/** A JSON object of the pairs whose value is not null (the app reads absent strings, not nulls). */
internal fun obj(vararg pairs: Pair<String, Any?>) = JSONObject().apply {
    pairs.forEach { (key, value) -> if (value != null) put(key, if (value is List<*>) JSONArray(value) else value) }
}

internal fun JSONObject.pick(vararg keys: String) = obj(*keys.map { it to opt(it) }.toTypedArray())

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

internal fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }

/** One page of [items] as the app's paged lists read it. */
internal fun page(items: List<JSONObject>, call: Call, defaultSize: Int): JSONObject {
    val size = call.int("pageSize", defaultSize).coerceIn(1, 100)
    val num = call.int("pageNum", 1).coerceAtLeast(1)
    val list = items.drop((num - 1) * size).take(size)
    return obj("list" to list, "pageNum" to num, "pageSize" to size, "totalPages" to maxOf(1, (items.size + size - 1) / size))
}

/** Runs the stand-in alone: the port is the first argument (default 8080). */
fun main(args: Array<String>) {
    val backend = ZenoraBackend.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Zenora backend stand-in listening on ${backend.baseUrl} (e-mail codes are printed here)")
    Thread.currentThread().join()
}
