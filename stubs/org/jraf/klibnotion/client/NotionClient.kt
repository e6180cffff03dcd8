// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// a client of Notion's public REST API v1 (OkHttp + JSON) for the calls the app makes. The API base is
// read at each call from the system property notion.api.url (default https://api.notion.com).
package org.jraf.klibnotion.client

import java.util.logging.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.jraf.klibnotion.internal.api.model.ApiDatabase
import org.jraf.klibnotion.internal.api.model.ApiDatabaseParent
import org.jraf.klibnotion.internal.api.model.ApiPage
import org.jraf.klibnotion.internal.api.model.ApiPageCreate
import org.jraf.klibnotion.internal.api.model.ApiPropertySpec
import org.jraf.klibnotion.internal.api.model.ApiResultPage
import org.jraf.klibnotion.model.base.reference.DatabaseReference
import org.jraf.klibnotion.model.block.MutableBlockList
import org.jraf.klibnotion.model.color.Color
import org.jraf.klibnotion.model.database.Database
import org.jraf.klibnotion.model.exceptions.NotionClientException
import org.jraf.klibnotion.model.exceptions.NotionClientRequestException
import org.jraf.klibnotion.model.oauth.OAuthCredentials
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.Pagination
import org.jraf.klibnotion.model.pagination.ResultPage
import org.jraf.klibnotion.model.property.spec.MultiSelectPropertySpec
import org.jraf.klibnotion.model.property.spec.PropertySpec
import org.jraf.klibnotion.model.property.spec.SelectOption
import org.jraf.klibnotion.model.property.spec.SelectPropertySpec
import org.jraf.klibnotion.model.property.spec.TitlePropertySpec
import org.jraf.klibnotion.model.property.value.PropertyValueList
import org.jraf.klibnotion.model.richtext.RichTextList

/**
 * Each call here is a blocking OkHttp request on the calling thread, whereas klibnotion's
 * NotionClient offers suspending functions run on Ktor.
 */
class NotionClient private constructor(private val configuration: ClientConfiguration) {
    private val http = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    private val logger = Logger.getLogger("NotionClient")

    val oAuth = OAuth()
    val pages = Pages()
    val databases = Databases()
    val search = Search()

    inner class OAuth {
        /** The authorize URI the user opens in a browser; Notion redirects back with ?code= (or ?error=) and state. */
        fun getUserPromptUri(oAuthCredentials: OAuthCredentials, uniqueState: String): String =
            url("v1/oauth/authorize").newBuilder()
                .addQueryParameter("client_id", oAuthCredentials.clientId)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("owner", "user")
                .addQueryParameter("redirect_uri", oAuthCredentials.redirectUri)
                .addQueryParameter("state", uniqueState)
                .build().toString()
    }

    inner class Pages {
        fun createPage(parent: DatabaseReference, propertyValues: PropertyValueList, blocks: MutableBlockList.() -> Unit): Page {
            val body = ApiPageCreate(ApiDatabaseParent(parent.id), propertyValues.values, MutableBlockList().apply(blocks).blocks)
            val page = json.decodeFromString<ApiPage>(call("POST", url("v1/pages"), json.encodeToString(body)))
            return Page(page.id, page.url)
        }
    }

    inner class Databases {
        /** One page of the databases shared with the integration. */
        fun getDatabaseList(pagination: Pagination = Pagination()): ResultPage<Database> {
            val url = url("v1/databases").newBuilder().apply {
                pagination.startCursor?.let { addQueryParameter("start_cursor", it) }
            }.build()
            val page = json.decodeFromString<ApiResultPage<ApiDatabase>>(call("GET", url, null))
            return ResultPage(
                page.results.map { db ->
                    Database(db.id, RichTextList(db.title.joinToString("") { it.plain_text.orEmpty() }), db.properties.values.map { it.toSpec() })
                },
                page.next_cursor?.let { Pagination(it) },
            )
        }
    }

    inner class Search {
        /** The first page of the pages shared with the integration. */
        fun searchPages(): ResultPage<Page> {
            // Sends no query, sort or start cursor, so only the first page of results comes back,
            // whereas klibnotion's searchPages takes a query, a sort and a Pagination.
            val body = buildJsonObject { putJsonObject("filter") { put("property", "object"); put("value", "page") } }
            val page = json.decodeFromString<ApiResultPage<ApiPage>>(call("POST", url("v1/search"), body.toString()))
            return ResultPage(page.results.map { Page(it.id, it.url) }, page.next_cursor?.let { Pagination(it) })
        }
    }

    private fun ApiPropertySpec.toSpec(): PropertySpec = when (type) {
        "title" -> TitlePropertySpec(id, name)
        "select" -> SelectPropertySpec(id, name, select?.options.orEmpty().map { SelectOption(it.id.orEmpty(), it.name, Color.fromApi(it.color)) })
        "multi_select" -> MultiSelectPropertySpec(id, name, multi_select?.options.orEmpty().map { SelectOption(it.id.orEmpty(), it.name, Color.fromApi(it.color)) })
        else -> PropertySpec(id, name)
    }

    private fun url(path: String): HttpUrl =
        (System.getProperty("notion.api.url", "https://api.notion.com").trimEnd('/') + "/" + path).toHttpUrl()

    /** Sends an authenticated API call and returns the body; an error answer raises NotionClientRequestException. */
    private fun call(method: String, url: HttpUrl, body: String?): String {
        val request = Request.Builder().url(url)
            .header("Authorization", "Bearer ${configuration.authentication.accessToken}")
            .header("Notion-Version", NOTION_VERSION)
            .method(method, body?.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val level = configuration.httpConfiguration.loggingLevel.level
        logger.log(level, "--> $method $url")
        try {
            http.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                logger.log(level, "<-- ${response.code} $method $url")
                if (!response.isSuccessful) throw NotionClientRequestException(response.code, text)
                return text
            }
        } catch (e: NotionClientException) {
            throw e
        } catch (e: Exception) {
            throw NotionClientException("$method $url failed: $e", e)
        }
    }

    companion object {
        // The API version whose JSON the model classes follow (paragraph blocks carry "text").
        private const val NOTION_VERSION = "2021-08-16"

        fun newInstance(configuration: ClientConfiguration): NotionClient = NotionClient(configuration)
    }
}
