/*
 * Serves JSON over a JDK HttpServer bound to a free loopback port, with one lazily created
 * instance for the whole JVM. Paths under /images/ are answered from PNG resources. Every other
 * path goes to handle, which parses the body as a JSON object, strips "Bearer " from the
 * Authorization header, routes while holding the instance's lock and turns any exception into a
 * 400 reply. Settings, registration, Google sign-in and news need no session; all other paths look
 * the user up by the body's user_id and compare the header token with that user's token. Users,
 * ids and referral balances live only in memory; reset clears users and restarts ids, but it only
 * overwrites the settings file's keys in the shared settings object, so other keys stay.
 */
package com.dalvonia.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

/**
 * STAND-IN for the app's backend API (the real one is not available here). It runs in-process on
 * 127.0.0.1 and does the backend's work in memory: users and sessions, profiles, servers and
 * settings from stub-data/, per-user tunnel configs, referrals, leaderboard, news and its images.
 * Subscriptions stay "free" unless a test's own call sets one.
 */
class StubApiServer private constructor() {

    class StubUser(
        val id: String,
        val username: String,
        val email: String,
        val password: String?,
        val token: String,
        val referralCode: String,
        val addressIndex: Int
    ) {
        var balance = 0.0
        var totalEarned = 0.0
        var dailyMintedBytes = 0L
        var dailyLimitBytes = 512L * 1024 * 1024
        var lifetimeBytes = 0L
        var subscription = "free"
        var referredBy: String? = null
        var publicKey: String? = null
    }

    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()
    val users = LinkedHashMap<String, StubUser>()
    val settings = JsonObject()
    private var nextId = 1
    private val servers: JsonArray = data("servers.json").asJsonArray
    private val news: JsonArray = data("news.json").asJsonArray

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        reset()
        http.createContext("/") { exchange -> handle(exchange) }
        http.createContext("/images/") { exchange -> image(exchange) }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-api").apply { isDaemon = true } }
        http.start()
    }

    /** Forgets every user and reloads the settings file. */
    @Synchronized
    fun reset() {
        users.clear()
        nextId = 1
        data("settings.json").asJsonObject.entrySet().forEach { (k, v) -> settings.add(k, v) }
    }

    @Synchronized
    fun userByName(username: String): StubUser? = users.values.firstOrNull { it.username == username }

    private fun userByCode(code: String): StubUser? = users.values.firstOrNull { it.referralCode == code.uppercase() }

    private fun data(name: String): JsonElement =
        JsonParser.parseString(javaClass.getResource("/stub-data/$name")!!.readText())

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val request = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            synchronized(this) { route(exchange.requestURI.path, request, token) }
        } catch (e: Exception) {
            400 to obj("status" to 400, "error" to "Bad request: ${e.message}")
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Article images are the PNG files in stub-data/; any other name is not found. */
    private fun image(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/').takeIf { it.endsWith(".png") }
        val bytes = name?.let { javaClass.getResource("/stub-data/$it")?.readBytes() }
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
    }

    private fun route(path: String, req: JsonObject, token: String?): Pair<Int, JsonObject> {
        return when (path) {
            "/settings/public" -> 200 to obj("status" to 200, "data" to settings)
            "/auth/register" -> register(req)
            "/auth/google" -> googleAuth(req)
            "/news/list" -> newsList(req)
            "/news/detail" -> newsDetail(req)
            else -> {
                // Calls about one user need that user's session token.
                val user = users[req.str("user_id")]
                    ?: return 404 to obj("status" to 404, "error" to "Unknown user")
                if (token != user.token) return 401 to obj("status" to 401, "error" to "Invalid session")
                when (path) {
                    "/user/profile" -> 200 to obj("status" to 200, "data" to userJson(user))
                    "/servers" -> 200 to obj("status" to "success", "data" to servers)
                    "/leaderboard" -> 200 to obj("status" to 200, "data" to leaderboard())
                    "/vpn/config" -> vpnConfig(user, req)
                    "/referral/submit" -> submitReferral(user, req)
                    else -> 404 to obj("status" to 404, "error" to "No such call: $path")
                }
            }
        }
    }

    private fun register(req: JsonObject): Pair<Int, JsonObject> {
        val username = req.str("username").trim()
        val email = req.str("email").trim().lowercase()
        val password = req.str("password")
        val referral = req.str("referral_code").trim()
        val errors = JsonObject()
        if (username.length < 3) errors.addProperty("username", "Username must be at least 3 characters.")
        else if (userByName(username) != null) errors.addProperty("username", "Username is already taken.")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) errors.addProperty("email", "Enter a valid email address.")
        else if (users.values.any { it.email == email }) errors.addProperty("email", "Email is already registered.")
        if (password.length < 8) errors.addProperty("password", "Password must be at least 8 characters.")
        val referrer = userByCode(referral)
        if (referral.isNotEmpty() && referrer == null) errors.addProperty("referral_code", "Unknown referral code.")
        if (errors.size() > 0) return 422 to obj("status" to 422, "messages" to errors)

        val user = newUser(username, email, password)
        referrer?.let { applyReferral(user, it) }
        return 200 to obj("status" to 200, "data" to userJson(user))
    }

    /** The ID token is a JWT from the sign-in service; its payload carries sub, email and name. */
    private fun googleAuth(req: JsonObject): Pair<Int, JsonObject> {
        val parts = req.str("id_token").split(".")
        if (parts.size != 3) return 401 to obj("status" to 401, "error" to "Invalid Google token")
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        val email = claims.str("email").lowercase()
        if (email.isEmpty()) return 401 to obj("status" to 401, "error" to "Google account has no email")
        val existing = users.values.firstOrNull { it.email == email }
        val user = existing ?: newUser(uniqueName(claims.str("name").ifEmpty { email.substringBefore("@") }), email, null)
        return 200 to obj("status" to 200, "data" to userJson(user), "is_new_user" to (existing == null))
    }

    private fun submitReferral(user: StubUser, req: JsonObject): Pair<Int, JsonObject> {
        val referrer = userByCode(req.str("referral_code").trim())
        return when {
            user.referredBy != null -> 200 to obj("status" to 409, "error" to "A referral code was already applied.")
            referrer == null -> 200 to obj("status" to 404, "error" to "Invalid referral code.")
            referrer === user -> 200 to obj("status" to 400, "error" to "You cannot use your own code.")
            else -> {
                applyReferral(user, referrer)
                200 to obj("status" to 200, "message" to "Referral applied.")
            }
        }
    }

    private fun applyReferral(user: StubUser, referrer: StubUser) {
        user.referredBy = referrer.id
        referrer.balance += REFERRAL_REWARD
        referrer.totalEarned += REFERRAL_REWARD
    }

    /** Each user gets one tunnel address; premium servers are refused on the free plan. */
    private fun vpnConfig(user: StubUser, req: JsonObject): Pair<Int, JsonObject> {
        val server = servers.map { it.asJsonObject }.firstOrNull { it.str("id") == req.str("server_id") }
            ?: return 404 to obj("status" to 404, "message" to "Unknown server")
        if (server.str("is_premium") == "1" && user.subscription == "free") {
            return 403 to obj("status" to 403, "message" to "Premium server requires a paid plan")
        }
        val key = req.str("public_key")
        if (runCatching { Base64.getDecoder().decode(key).size }.getOrNull() != 32) {
            return 400 to obj("status" to 400, "message" to "Invalid public key")
        }
        user.publicKey = key
        val config = obj(
            "interfaceData" to obj("address" to "10.8.0.${user.addressIndex + 1}/32", "dns" to "10.8.0.1"),
            "peerData" to obj(
                "publicKey" to server.str("public_key"),
                "endpoint" to "${server.str("ip_address")}:${server.str("port")}",
                "allowedIps" to "0.0.0.0/0"
            )
        )
        return 200 to obj("status" to 200, "message" to "ok", "config" to config)
    }

    private fun leaderboard(): JsonArray {
        val ranked = JsonArray()
        users.values.sortedByDescending { it.dailyMintedBytes }.forEachIndexed { i, u ->
            ranked.add(obj("rank" to "${i + 1}", "username" to u.username, "data_minted" to "${u.dailyMintedBytes}"))
        }
        return ranked
    }

    private fun newsList(req: JsonObject): Pair<Int, JsonObject> {
        val page = req.get("page")?.asInt ?: 1
        val limit = req.get("limit")?.asInt ?: 15
        if (page < 1 || limit < 1) return 400 to obj("status" to 400, "error" to "Bad page")
        val items = JsonArray()
        news.drop((page - 1) * limit).take(limit).forEach { a ->
            val copy = withImageUrl(a.asJsonObject)
            copy.remove("content")
            items.add(copy)
        }
        val totalPages = (news.size() + limit - 1) / limit
        return 200 to obj("status" to 200, "data" to items, "pagination" to obj("page" to page, "total_pages" to totalPages))
    }

    private fun newsDetail(req: JsonObject): Pair<Int, JsonObject> {
        val article = news.firstOrNull { it.asJsonObject.str("id") == req.str("news_id") }
            ?: return 404 to obj("status" to 404, "error" to "Article not found")
        return 200 to obj("status" to 200, "data" to withImageUrl(article.asJsonObject))
    }

    /** A copy whose image_url, stored relative in news.json, points at this server. */
    private fun withImageUrl(article: JsonObject): JsonObject = article.deepCopy().apply {
        if (has("image_url")) addProperty("image_url", baseUrl + str("image_url"))
    }

    private fun newUser(username: String, email: String, password: String?): StubUser {
        val id = "${nextId++}"
        val user = StubUser(id, username, email, password, UUID.randomUUID().toString(),
            UUID.randomUUID().toString().replace("-", "").take(8).uppercase(), users.size + 1)
        users[id] = user
        return user
    }

    private fun uniqueName(base: String): String {
        var name = base
        var n = 1
        while (userByName(name) != null) name = "$base${n++}"
        return name
    }

    private fun userJson(u: StubUser) = obj(
        "id" to u.id, "user_id" to u.id, "username" to u.username, "email" to u.email,
        "auth_token" to u.token, "referral_code" to u.referralCode,
        "balance" to "%.2f".format(u.balance), "total_earned" to "%.2f".format(u.totalEarned),
        "daily_minted_bytes" to "${u.dailyMintedBytes}", "daily_limit_bytes" to "${u.dailyLimitBytes}",
        "total_data_consumed_lifetime" to "${u.lifetimeBytes}",
        "current_subscription" to u.subscription, "is_premium" to (u.subscription != "free")
    )

    private fun JsonObject.str(key: String): String =
        get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun obj(vararg pairs: Pair<String, Any>): JsonObject {
        val o = JsonObject()
        for ((k, v) in pairs) o.add(k, if (v is JsonElement) v else gson.toJsonTree(v))
        return o
    }

    companion object {
        private const val REFERRAL_REWARD = 10.0

        /** One server for the whole run, started on first use. */
        val instance: StubApiServer by lazy { StubApiServer() }
    }
}
