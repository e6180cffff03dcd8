// Stands in for two servers this machine doesn't have: Notion's public REST API v1 (the OAuth authorize
// page, Bearer-token auth, GET /v1/databases, POST /v1/search, POST /v1/pages, Notion's error JSON) and
// the app's own backend endpoint POST /exchangev2 that trades an OAuth code for a Notion access token.
// A small in-memory HTTP server on 127.0.0.1, seeded from a workspace file (see sample-workspace.json),
// answering from its own state. start() points the settings notion.api.url and instantnote.backend.url at it.
package notionstandin

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class NotionStandIn private constructor(workspaceJson: String) {
    private class ApiError(val status: Int, val code: String, message: String) : Exception(message)
    private class Reply(val status: Int, val json: JsonElement?, val location: String? = null)

    private val gson = GsonBuilder().serializeNulls().create()
    private val seed = JsonParser.parseString(workspaceJson).asJsonObject
    private val workspace = seed.getAsJsonObject("workspace")
    private val databases = seed.getAsJsonArray("databases")?.map { it.asJsonObject } ?: emptyList()
    private val seededAt = now()
    private val pageObjects by lazy { // built once the port (part of each url) is known
        seed.getAsJsonArray("pages")?.map { it.asJsonObject }.orEmpty().map { p ->
            pageJson(p["id"].asString, obj("type" to "workspace", "workspace" to true),
                obj("title" to obj("id" to "title", "type" to "title", "title" to listOf(richText(p["title"].asString)))))
        }.toMutableList()
    }
    private val issuedCodes = mutableSetOf<String>()
    private val tokens = mutableSetOf<String>()
    private val created = mutableListOf<JsonObject>()
    private var server: HttpServer? = null
    private val lifecycle = Any()
    private var port = 0

    @Volatile var denyAuthorization = false
    val baseUrl: String get() = "http://127.0.0.1:$port"

    companion object {
        fun sampleWorkspace(): String = File("stubs/notionstandin/sample-workspace.json").readText()

        fun start(workspaceJson: String = sampleWorkspace()): NotionStandIn = NotionStandIn(workspaceJson).apply {
            goOnline()
            System.setProperty("notion.api.url", baseUrl)
            System.setProperty("instantnote.backend.url", baseUrl)
        }
    }

    fun stop() {
        goOffline()
        System.clearProperty("notion.api.url")
        System.clearProperty("instantnote.backend.url")
    }

    /** Closes the port: connections are refused until goOnline(); the state is kept. */
    fun goOffline() {
        synchronized(lifecycle) {
            server?.stop(0)
            server = null
        }
    }

    fun goOnline() {
        synchronized(lifecycle) {
            if (server != null) return
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
            port = server!!.address.port
        }
    }

    /** Plays the browser: opens the authorize URI and returns the redirect URI the server answers with. */
    fun authorize(authorizeUri: String): String {
        val connection = URI(authorizeUri).toURL().openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        try {
            return connection.getHeaderField("Location")
                ?: error("No redirect from $authorizeUri: ${connection.responseCode} ${connection.errorStream?.reader()?.readText()}")
        } finally {
            connection.disconnect()
        }
    }

    /** The page-creation request bodies stored so far, each with its assigned "id" and "url". */
    @Synchronized fun createdPages(): List<JsonObject> = created.map { it.deepCopy() }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            synchronized(this) { route(exchange) }
        } catch (e: ApiError) {
            Reply(e.status, obj("object" to "error", "status" to e.status, "code" to e.code, "message" to e.message,
                "request_id" to UUID.randomUUID().toString()))
        } catch (e: Exception) {
            Reply(500, obj("object" to "error", "status" to 500, "code" to "internal_server_error", "message" to e.toString()))
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        val bytes = reply.json?.let { gson.toJson(it).toByteArray() }
        exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    /**
     * Serves only these three /v1 routes and never answers 429 rate_limited, which Notion sends
     * once a client goes past its request rate limit.
     */
    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes().decodeToString()
        if (method == "GET" && path == "/v1/oauth/authorize") return authorizeCode(query)
        if (method == "POST" && path == "/exchangev2") return exchangeCode(params(body)["code"] ?: query["code"])
        if (!path.startsWith("/v1/")) fail(404, "object_not_found", "No such endpoint: $method $path")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        // Every token issued here sees all seeded databases and pages, whereas Notion shows an
        // integration only the pages and databases shared with it.
        if (token !in tokens) fail(401, "unauthorized", "API token is invalid.")
        if (exchange.requestHeaders.getFirst("Notion-Version") == null) fail(400, "missing_version", "Notion-Version header failed validation.")
        return when ("$method $path") {
            "GET /v1/databases" -> Reply(200, list(databases.map { databaseJson(it) }, query["start_cursor"], query["page_size"], null))
            "POST /v1/search" -> search(jsonBody(body))
            "POST /v1/pages" -> Reply(200, createPage(jsonBody(body)))
            else -> fail(400, "invalid_request_url", "Invalid request URL.")
        }
    }

    /**
     * Grants every well-formed request at once with a 302 carrying a fresh code, without the
     * sign-in and consent page that Notion shows. Only denyAuthorization changes the redirect to
     * error=access_denied.
     */
    private fun authorizeCode(query: Map<String, String>): Reply {
        val redirect = query["redirect_uri"]
        if (redirect.isNullOrEmpty() || query["client_id"].isNullOrEmpty() || query["response_type"] != "code") {
            fail(400, "validation_error", "client_id, redirect_uri and response_type=code are required.")
        }
        val state = query["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: ""
        val separator = if ('?' in redirect) "&" else "?"
        if (denyAuthorization) return Reply(302, null, "$redirect${separator}error=access_denied$state")
        val code = UUID.randomUUID().toString()
        issuedCodes += code
        return Reply(302, null, "$redirect${separator}code=$code$state")
    }

    private fun exchangeCode(code: String?): Reply {
        if (code == null || !issuedCodes.remove(code)) {
            return Reply(400, obj("error" to "invalid_grant", "error_description" to "Invalid code: $code"))
        }
        val token = "ntn_" + UUID.randomUUID().toString().replace("-", "")
        tokens += token
        return Reply(200, obj("access_token" to token, "token_type" to "bearer", "bot_id" to workspace["botId"].asString,
            "workspace_id" to workspace["id"].asString, "workspace_name" to workspace["name"].asString,
            "workspace_icon" to null, "duplicated_template_id" to null))
    }

    private fun search(body: JsonObject): Reply {
        val filter = body.getAsJsonObject("filter")
        val kind = filter?.get("value")?.asString
        if (filter != null && (filter["property"]?.asString != "object" || kind !in listOf("page", "database"))) {
            fail(400, "validation_error", "body.filter.value should be \"page\" or \"database\" and body.filter.property \"object\".")
        }
        val text = body["query"]?.asString ?: ""
        val items = (if (kind != "database") pageObjects else emptyList()) +
                (if (kind != "page") databases.map { databaseJson(it) } else emptyList())
        val found = items.filter { titleOf(it).contains(text, ignoreCase = true) }
        return Reply(200, list(found, body["start_cursor"]?.asString, body["page_size"]?.asString, "page_or_database"))
    }

    private fun createPage(body: JsonObject): JsonObject {
        val databaseId = body.getAsJsonObject("parent")?.get("database_id")?.asString
            ?: fail(400, "validation_error", "body.parent.database_id should be defined.")
        val database = databases.find { it["id"].asString == databaseId } ?: fail(404, "object_not_found",
            "Could not find database with ID: $databaseId. Make sure the relevant pages and databases are shared with your integration.")
        // Checked on a copy: new select options are kept only when the whole page is accepted.
        val specs = database["properties"].deepCopy().asJsonArray.map { it.asJsonObject }
        val values = JsonObject()
        for ((key, value) in body.getAsJsonObject("properties")?.entrySet() ?: emptySet()) {
            val spec = specs.find { it["id"].asString == key || it["name"].asString == key }
                ?: fail(400, "validation_error", "$key is not a property that exists.")
            val name = spec["name"].asString
            val type = spec["type"].asString
            val given = (value as? JsonObject)?.get(type) ?: fail(400, "validation_error", "$name is expected to be $type.")
            val checked: Any? = when (type) {
                "title" -> (given as? JsonArray ?: fail(400, "validation_error", "$name.title should be an array.")).map {
                    val content = (it as? JsonObject)?.getAsJsonObject("text")?.get("content")?.asString
                        ?: fail(400, "validation_error", "$name.title[].text.content should be defined.")
                    if (content.length > 2000) fail(400, "validation_error", "$name.title[].text.content.length should be ≤ 2000.")
                    richText(content)
                }
                "select" -> if (given.isJsonNull) null else option(spec, given)
                "multi_select" -> (given as? JsonArray ?: fail(400, "validation_error", "$name.multi_select should be an array."))
                    .map { option(spec, it) }.distinct()
                else -> fail(400, "validation_error", "$name: this stand-in accepts title, select and multi_select values only.")
            }
            values.add(name, obj("id" to spec["id"].asString, "type" to type, type to checked))
        }
        val children = body["children"] ?: JsonArray()
        // Children are checked only for their shape, and no block type's own fields are validated,
        // while Notion rejects malformed blocks according to their type.
        if (children !is JsonArray || children.any { b -> b !is JsonObject || (b["type"]?.asString)?.let { b[it] is JsonObject } != true }) {
            fail(400, "validation_error", "body.children should be an array of block objects, each with its type's object.")
        }
        database.add("properties", JsonArray().apply { specs.forEach { add(it) } })
        val id = UUID.randomUUID().toString()
        val page = pageJson(id, obj("type" to "database_id", "database_id" to databaseId), values)
        pageObjects += page
        created += body.deepCopy().apply { addProperty("id", id); addProperty("url", page["url"].asString) }
        return page
    }

    /** A select option by id (must exist) or by name (Notion adds a new name to the property's options). */
    private fun option(spec: JsonObject, given: JsonElement): JsonObject {
        val options = spec.getAsJsonArray("options") ?: JsonArray().also { spec.add("options", it) }
        val o = given as? JsonObject ?: fail(400, "validation_error", "${spec["name"].asString}: an option should be an object.")
        o["id"]?.asString?.let { id ->
            return options.map { it.asJsonObject }.find { it["id"].asString == id }
                ?: fail(400, "validation_error", "Select option id $id does not exist for ${spec["name"].asString}.")
        }
        val name = o["name"]?.asString ?: fail(400, "validation_error", "An option should have a name or an id.")
        if (',' in name) fail(400, "validation_error", "Select option names cannot contain commas: $name")
        return options.map { it.asJsonObject }.find { it["name"].asString == name }
            ?: obj("id" to UUID.randomUUID().toString().take(4), "name" to name, "color" to "default").also { options.add(it) }
    }

    private fun list(items: List<JsonObject>, cursor: String?, pageSize: String?, type: String?): JsonObject {
        val size = pageSize?.toIntOrNull()?.takeIf { it in 1..100 } ?: if (pageSize == null) 100
            else fail(400, "validation_error", "page_size should be a number from 1 to 100.")
        val start = if (cursor == null) 0 else items.indexOfFirst { it["id"].asString == cursor }.takeIf { it >= 0 }
            ?: fail(400, "validation_error", "start_cursor is not valid: $cursor")
        val next = items.getOrNull(start + size)?.get("id")?.asString
        return obj("object" to "list", "results" to items.drop(start).take(size), "next_cursor" to next, "has_more" to (next != null))
            .apply { if (type != null) { addProperty("type", type); add(type, JsonObject()) } }
    }

    private fun databaseJson(db: JsonObject): JsonObject {
        val properties = JsonObject()
        db["properties"].asJsonArray.map { it.asJsonObject }.forEach { p ->
            val type = p["type"].asString
            properties.add(p["name"].asString, obj("id" to p["id"].asString, "name" to p["name"].asString, "type" to type,
                type to (p["options"]?.let { obj("options" to it) } ?: JsonObject())))
        }
        val id = db["id"].asString
        return obj("object" to "database", "id" to id, "created_time" to seededAt, "last_edited_time" to seededAt,
            "title" to listOf(richText(db["title"].asString)), "description" to emptyList<Any>(), "icon" to null, "cover" to null,
            "properties" to properties, "parent" to obj("type" to "workspace", "workspace" to true),
            "url" to "$baseUrl/${id.replace("-", "")}", "archived" to false, "is_inline" to false)
    }

    /**
     * Omits fields that Notion's pages carry, such as created_by, last_edited_by, icon and cover.
     * It also builds the url on this server rather than on Notion's site.
     */
    private fun pageJson(id: String, parent: JsonObject, properties: JsonObject) = obj("object" to "page", "id" to id,
        "created_time" to now(), "last_edited_time" to now(), "parent" to parent, "archived" to false,
        "properties" to properties, "url" to "$baseUrl/${id.replace("-", "")}")

    private fun titleOf(item: JsonObject): String {
        val title = if (item["object"].asString == "database") item["title"]
            else item.getAsJsonObject("properties").entrySet().map { it.value.asJsonObject }.find { it["type"].asString == "title" }?.get("title")
        return title?.asJsonArray?.joinToString("") { it.asJsonObject["plain_text"].asString } ?: ""
    }

    private fun richText(content: String) = obj("type" to "text", "text" to obj("content" to content, "link" to null),
        "annotations" to obj("bold" to false, "italic" to false, "strikethrough" to false, "underline" to false,
            "code" to false, "color" to "default"), "plain_text" to content, "href" to null)

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, toJson(v)) }
    }

    private fun toJson(v: Any?): JsonElement = when (v) {
        is JsonElement -> v
        null -> JsonNull.INSTANCE
        is List<*> -> JsonArray().apply { v.forEach { add(toJson(it)) } }
        else -> gson.toJsonTree(v)
    }

    private fun jsonBody(body: String): JsonObject = if (body.isBlank()) JsonObject() else try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) {
        fail(400, "invalid_json", "Error parsing JSON body.")
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun now() = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

    private fun fail(status: Int, code: String, message: String): Nothing = throw ApiError(status, code, message)
}
