/*
 * Fetches a shared text or link over HTTP and turns the page into a FetchedMetadata record with
 * title, description, image, content type, suggested tags and optional recipe detail. fetch first
 * pulls out the URL, host and platform, then issues a blocking GET with browser-like headers and
 * parses the HTML with Jsoup. Meta tags are read through fallback chains, and a fixed-priority
 * when picks the content type and extra tags. If anything inside the request block throws, the
 * defaults are kept and a title is built from the URL path.
 */
package com.mitaria.data.remote

import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.RecipeDetail
import com.mitaria.domain.model.SourcePlatform
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class MetadataFetcher(
    private val recipeParser: RecipeParser = RecipeParser(),
    private val readabilityExtractor: ReadabilityExtractor = ReadabilityExtractor()
) {
    /**
     * One client per instance; the 10-second connect and read limits bound each fetch, and
     * redirects are followed so the final page's HTML is parsed.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Switches to Dispatchers.IO because execute() blocks the calling thread.
     */
    suspend fun fetch(rawTextOrUrl: String): FetchedMetadata = withContext(Dispatchers.IO) {
        val cleanUrl = extractFirstUrl(rawTextOrUrl) ?: rawTextOrUrl.trim()
        // A schemeless or opaque URI has a null host and a malformed one throws; both become
        // "web".
        val domain = try {
            URI(cleanUrl).host ?: "web"
        } catch (e: Exception) {
            "web"
        }

        val platform = SourcePlatform.fromUrl(cleanUrl)

        // These are filled inside the response block and keep their null or LINK defaults when the
        // request fails.
        var fetchedTitle: String? = null
        var fetchedDescription: String? = null
        var fetchedImage: String? = null
        var contentType: ContentType = ContentType.LINK
        var recipeDetail: RecipeDetail? = null
        var rawHtml: String? = null
        val initialTags = mutableListOf<String>()

        // Add platform hash-tag
        initialTags.add(platform.defaultTag)

        // Network request
        var networkSuccess = false
        try {
            val request = Request.Builder()
                .url(cleanUrl)
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Mobile Safari/537.36"
                )
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .build()

            // OkHttp does not throw on non-2xx statuses, so an error page's HTML is parsed like
            // any other.
            val response = client.newCall(request).execute()
            response.use { res ->
                val html = res.body?.string() ?: ""
                rawHtml = html
                val doc = Jsoup.parse(html, cleanUrl)

                // 1. Titel & Description meta framework
                fetchedTitle = doc.select("meta[property=og:title]")
                    .attr("content")
                    .ifBlank { doc.select("meta[name=twitter:title]").attr("content") }
                    .ifBlank { doc.title() }
                    .ifBlank { domain }

                // Unlike the title, the description has no final fallback and may stay blank.
                fetchedDescription = doc.select("meta[property=og:description]")
                    .attr("content")
                    .ifBlank { doc.select("meta[name=twitter:description]").attr("content") }
                    .ifBlank { doc.select("meta[name=description]").attr("content") }

                // 2. Bild Extraktion
                fetchedImage = doc.select("meta[property=og:image]")
                    .attr("content")
                    .ifBlank { doc.select("meta[name=twitter:image]").attr("content") }
                    .ifBlank { doc.select("link[rel=image_src]").attr("href") }

                // A blank image is turned into null so the result carries no empty URL.
                if (fetchedImage.isNullOrBlank()) fetchedImage = null
                if (fetchedImage != null && fetchedImage!!.startsWith("/")) {
                    try {
                        val baseUri = URI(cleanUrl)
                        fetchedImage = baseUri.resolve(fetchedImage).toString()
                    } catch (_: Exception) {}
                }

                // 3. Content Typ Erkennung & Platform spezifische Tags
                val ogType = doc.select("meta[property=og:type]").attr("content")

                // The first matching branch wins. TikTok and YouTube are checked before og:type,
                // so they never reach the recipe check, and an X page whose og:type contains
                // "video" becomes VIDEO, not TWEET.
                when {
                    platform == SourcePlatform.TIKTOK -> {
                        contentType = ContentType.TIKTOK
                        initialTags.add("#Video")
                    }
                    platform == SourcePlatform.YOUTUBE -> {
                        contentType = ContentType.VIDEO
                        initialTags.add("#Video")
                    }
                    ogType.contains("video") -> {
                        contentType = ContentType.VIDEO
                        initialTags.add("#Video")
                    }
                    platform == SourcePlatform.X_TWITTER -> {
                        contentType = ContentType.TWEET
                    }
                    // For CHEFKOCH the || short-circuits, so isRecipe only runs for other
                    // platforms.
                    platform == SourcePlatform.CHEFKOCH || isRecipe(doc, html) -> {
                        // The parsed detail is kept even when it has no ingredients, while the
                        // type drops to ARTICLE without recipe tags.
                        val parsedRecipe = recipeParser.parse(doc, html, cleanUrl)
                        recipeDetail = parsedRecipe
                        if (parsedRecipe != null && parsedRecipe.ingredients.isNotEmpty()) {
                            contentType = ContentType.RECIPE
                            initialTags.add("#Rezept")
                            initialTags.add("#Kochen")
                        } else {
                            contentType = ContentType.ARTICLE
                        }
                    }
                    // html.length counts markup too, so almost any full page over 3000 characters
                    // is classed as an article.
                    ogType.contains("article") || html.length > 3000 -> {
                        contentType = ContentType.ARTICLE
                        initialTags.add("#Lesen")
                    }
                    else -> {
                        contentType = ContentType.LINK
                    }
                }
            }
            // Reached only when the whole block finished; a timeout, an invalid URL or a throw
            // during parsing skips it.
            networkSuccess = true
        } catch (e: Exception) {
            // If network fails, we fall back to the clean intent sharing details
            networkSuccess = false
        }

        // Fallback beim Offline-Sharing
        if (!networkSuccess) {
            // A title read before a later failure is kept; only a missing one is replaced.
            if (fetchedTitle.isNullOrBlank()) {
                fetchedTitle = generateFallbackTitle(cleanUrl, platform)
            }
        }

        // Title and description are trimmed with null mapped to "", and distinct() keeps the first
        // occurrence of each tag in insertion order.
        FetchedMetadata(
            url = cleanUrl,
            title = fetchedTitle?.trim() ?: "",
            description = fetchedDescription?.trim() ?: "",
            imageUrl = fetchedImage,
            sourcePlatform = platform,
            contentType = contentType,
            suggestedTags = initialTags.distinct(),
            recipeDetail = recipeDetail,
            domainHost = domain,
            rawHtml = rawHtml
        )
    }

    /**
     * The JSON-LD test matches only these two literal spacings; otherwise the visible text must
     * hold both an ingredients word and a preparation word, in German or English.
     */
    private fun isRecipe(doc: Document, html: String): Boolean {
        return html.contains("\"@type\": \"Recipe\"", ignoreCase = true) ||
               html.contains("\"@type\":\"Recipe\"", ignoreCase = true) ||
               (doc.text().lowercase().let { it.contains("zutaten") || it.contains("ingredients") } &&
                doc.text().lowercase().let { it.contains("zubereitung") || it.contains("instructions") || it.contains("schritte") })
    }

    private fun generateFallbackTitle(url: String, platform: SourcePlatform): String {
        return try {
            val uri = URI(url)
            val path = uri.path.trim('/')
            if (path.isNotEmpty()) {
                val lastSegment = path.substringAfterLast('/').replace('-', ' ').replace('_', ' ')
                "${platform.displayName}: $lastSegment"
            } else {
                "${platform.displayName} Drop"
            }
        } catch (e: Exception) {
            "${platform.displayName} Drop"
        }
    }

    private fun extractFirstUrl(text: String): String? {
        val urlRegex = Regex(
            "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?«»“”‘’]))"
        )
        val match = urlRegex.find(text)
        return match?.value?.let {
            if (!it.startsWith("http://") && !it.startsWith("https://")) {
                "https://$it"
            } else it
        }
    }
}
