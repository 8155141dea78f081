/*
 * Tests the rules behind content capture: the recipe parser on JSON-LD and on DOM markup, the
 * readability extractor, the metadata fetcher against a MockWebServer, auto-tagging and platform
 * detection, user level math and the Room type converters. The ld helper wraps a JSON-LD string in
 * a minimal page. parse hands the same HTML to the parser both as a Jsoup document with the page
 * URL as its base and as raw text, so relative links resolve against that URL.
 */
package com.mitaria

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mitaria.data.local.Converters
import com.mitaria.data.remote.MetadataFetcher
import com.mitaria.data.remote.ReadabilityExtractor
import com.mitaria.data.remote.RecipeParser
import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.CookingStep
import com.mitaria.domain.model.SourcePlatform
import com.mitaria.domain.model.UserLevel
import com.mitaria.domain.usecase.AutoTagger
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val url = "https://koch.example.org/rezept"

    private fun ld(json: String, body: String = "") =
        "<html><head><title>Seite</title><script type=\"application/ld+json\">$json</script></head><body>$body</body></html>"

    private fun parse(html: String) = RecipeParser().parse(Jsoup.parse(html, url), html, url)

    @Test
    fun recipeParser() {
        // One full Recipe object covers durations, an image array, a blank ingredient and steps
        // with no text.
        val r = parse(ld("""{"@context":"https://schema.org","@type":"Recipe","name":"Käsespätzle","recipeYield":"3 Portionen",
            "prepTime":"PT20M","cookTime":"PT1H","totalTime":"PT1H20M","image":["https://img.example.org/a.jpg","https://img.example.org/b.jpg"],
            "recipeIngredient":["500 g Spätzle"," ","200 g Bergkäse"],"recipeInstructions":[{"@type":"HowToStep","text":"Spätzle 10 Minuten kochen"},
            {"@type":"HowToStep","text":""},{"@type":"HowToStep","name":"Käse schmelzen"}]}"""))!!
        // With an image array, the first URL becomes the hero image; sourceUrl is the page URL,
        // not a field of the JSON.
        assertEquals(listOf("Käsespätzle", "3 Portionen", url, "https://img.example.org/a.jpg"), listOf(r.title, r.yieldServings, r.sourceUrl, r.heroImageUrl))
        // ISO 8601 durations: PT20M is 20, PT1H is 60 and PT1H20M is 80 minutes.
        assertEquals(listOf(20, 60, 80), listOf(r.prepTimeMinutes, r.cookTimeMinutes, r.totalTimeMinutes))
        // The blank ingredient is dropped.
        assertEquals(listOf("500 g Spätzle", "200 g Bergkäse"), r.ingredients.map { it.rawText })
        // The empty step is dropped and the numbering closes up, so the named step becomes number
        // 2; the 10 in 10 Minuten becomes the step's third value.
        assertEquals(listOf(CookingStep(1, "Spätzle 10 Minuten kochen", 10), CookingStep(2, "Käse schmelzen")), r.steps)

        // The Recipe is found inside @graph next to another node, and an instruction string is
        // split into steps at the blank line.
        val g = parse(ld("""{"@graph":[{"@type":"WebPage","name":"Seite"},{"@type":"Recipe","name":"Suppe","recipeIngredient":["1 l Brühe"],
            "recipeInstructions":"Aufkochen\n\nServieren"}]}"""))!!
        // With no times given, the parser is expected to fill in 15, 30 and 45 minutes.
        assertEquals(listOf(15, 30, 45), listOf(g.prepTimeMinutes, g.cookTimeMinutes, g.totalTimeMinutes))
        assertEquals(listOf("Suppe", "Aufkochen", "Servieren"), listOf(g.title) + g.steps.map { it.instruction })

        // An array recipeYield gives its first entry; a HowToSection's items are flattened into
        // steps, and the plain string after them continues the numbering at 3.
        val sections = parse(ld("""{"@type":"Recipe","name":"Lasagne","recipeYield":["6","6 Portionen"],"recipeInstructions":[{"@type":"HowToSection",
            "name":"Soße","itemListElement":[{"@type":"HowToStep","text":"Hack 10 Minuten braten"},{"@type":"HowToStep","text":"Tomaten zugeben"}]},"Schichten"]}"""))!!
        assertEquals("6", sections.yieldServings)
        assertEquals(listOf(CookingStep(1, "Hack 10 Minuten braten", 10), CookingStep(2, "Tomaten zugeben"), CookingStep(3, "Schichten")), sections.steps)

        // Broken JSON-LD falls back to the page markup: list items under the ingredients and
        // instructions classes, skipping the blank one, and the title cut before its first
        // separator, so Omas Pasta - Kochseite | Blog gives Omas Pasta.
        val dom = parse(ld("""{"@type":"Recipe", "name": kaputt""", "<ul class=\"ingredients\"><li>200 g Pasta</li><li> </li></ul>" +
            "<ol class=\"instructions\"><li>Pasta 8 Min kochen</li></ol>").replace("<title>Seite", "<title>Omas Pasta - Kochseite | Blog"))!!
        assertEquals("Omas Pasta", dom.title)
        assertEquals(listOf("200 g Pasta"), dom.ingredients.map { it.rawText })
        assertEquals(listOf(CookingStep(1, "Pasta 8 Min kochen", 8)), dom.steps)

        // A page with neither recipe JSON-LD nor recipe lists yields null.
        assertNull(parse("<html><head><title>Nichts</title></head><body><p>Nur Text über Nudeln.</p></body></html>"))
    }

    @Test
    fun readabilityExtractor() {
        // Thirteen paragraphs of 50 words, 650 in all, are expected to take 3 minutes to read.
        val words = (1..13).joinToString("") { "<p>" + List(50) { "wort" }.joinToString(" ") + "</p>" }
        // The nav, the script and the side-content block must be removed; the author comes from
        // the author meta tag.
        val c = ReadabilityExtractor().extract("<html><head><title>T</title><meta name=\"author\" content=\"Mia Muster\"></head><body>" +
            "<nav><p>Menü Menü Menü Menü Menü Menü Menü</p></nav><div class=\"side-content\"><p>Kurzer Randtext im Seitenbereich.</p></div>" +
            "<article><script>var tracking = 1;</script><h2>Einleitung</h2>$words<ul><li>Erster Punkt</li><li>Zweiter Punkt</li></ul></article>" +
            "</body></html>", "https://news.example.org/artikel/1")
        // Headings become ## lines and paragraphs are separated by blank lines; list items become
        // bullet lines.
        assertTrue(c.bodyMarkdown, c.bodyMarkdown.startsWith("## Einleitung\n\nwort wort"))
        assertTrue(c.bodyMarkdown.endsWith("• Erster Punkt\n• Zweiter Punkt"))
        listOf("Menü", "tracking", "Randtext").forEach { assertFalse(it, c.bodyMarkdown.contains(it)) }
        assertEquals(listOf("Mia Muster", "news.example.org", 3), listOf(c.author, c.domainHost, c.estimatedReadingMinutes))

        // This article holds only two words, so the extractor is expected to take the paragraph
        // outside it instead; short text still counts as 1 minute, and with no author meta the
        // author is null.
        val f = ReadabilityExtractor().extract("<html><body><article><p>Kurz da.</p></article>" +
            "<div><p>Dieser Absatz steht außerhalb jedes Containers.</p></div></body></html>", "https://blog.example.org/")
        assertEquals("Dieser Absatz steht außerhalb jedes Containers.", f.bodyMarkdown)
        assertEquals(1, f.estimatedReadingMinutes)
        assertNull(f.author)

        // A blockquote paragraph gets a > prefix, a paragraph inside a list item keeps a single
        // bullet, and the relative image src is resolved against the page URL as the hero image.
        val q = ReadabilityExtractor().extract("<html><body><article><blockquote><p>Ein Zitat, das in einem eigenen Absatz steht.</p></blockquote>" +
            "<ul><li><p>Ein Punkt mit Absatz</p></li></ul><img src=\"/bilder/held.jpg\"></article></body></html>", "https://blog.example.org/artikel/2")
        assertEquals("> Ein Zitat, das in einem eigenen Absatz steht.\n\n• Ein Punkt mit Absatz", q.bodyMarkdown)
        assertEquals("https://blog.example.org/bilder/held.jpg", q.heroImageUrl)
    }

    @Test
    fun metadataFetcher() {
        val server = MockWebServer()
        try {
            // Each page call queues one response, which the next fetch consumes in order.
            fun page(html: String) = server.enqueue(MockResponse().setBody(html))
            fun fetch(text: String) = runBlocking { MetadataFetcher().fetch(text) }
            page("<html><head><title>Doc</title><meta property=\"og:title\" content=\"OG Titel\"><meta property=\"og:description\" " +
                "content=\"OG Text\"><meta property=\"og:image\" content=\"/img/bild.jpg\"></head><body><p>kurz</p></body></html>")
            // The URL is pulled out of the surrounding text with the trailing full stop left off,
            // as the requested path /seite shows.
            val og = fetch("Schau mal: ${server.url("/seite")}. Toll!")
            assertEquals("/seite", server.takeRequest().path)
            // The Open Graph title and description win over the title tag, and the relative
            // og:image resolves against the page URL.
            assertEquals(listOf(server.url("/seite").toString(), "OG Titel", "OG Text"), listOf(og.url, og.title, og.description))
            // A short page with no recipe or video hints is a LINK tagged #Web.
            assertEquals(ContentType.LINK to listOf("#Web"), og.contentType to og.suggestedTags)
            assertEquals(server.url("/img/bild.jpg").toString(), og.imageUrl)

            // JSON-LD recipe data makes the result a RECIPE with recipe tags and a parsed
            // recipeDetail.
            page(ld("""{"@type":"Recipe","name":"Spätzle","recipeIngredient":["Mehl","Eier"],"recipeInstructions":["Teig 5 Minuten rühren"]}"""))
            val recipe = fetch(server.url("/rezept").toString())
            assertEquals(ContentType.RECIPE to listOf("#Web", "#Rezept", "#Kochen"), recipe.contentType to recipe.suggestedTags)
            assertEquals(listOf("Mehl", "Eier"), recipe.recipeDetail!!.ingredients.map { it.rawText })

            // 120 four-word sentences give 480 words, which is expected to classify the page as an
            // ARTICLE.
            page("<html><head><title>Lang</title></head><body>" + "<p>Ein ganz normaler Satz.</p>".repeat(120) + "</body></html>")
            val long = fetch(server.url("/lang").toString())
            assertEquals(ContentType.ARTICLE to listOf("#Web", "#Lesen"), long.contentType to long.suggestedTags)

            // og:type video.other alone marks the page as VIDEO.
            page("<html><head><title>Clip</title><meta property=\"og:type\" content=\"video.other\"></head></html>")
            val video = fetch(server.url("/clip").toString())
            assertEquals(ContentType.VIDEO to listOf("#Web", "#Video"), video.contentType to video.suggestedTags)

            // Nothing listens on port 1, so the fetch fails and falls back to the host and a title
            // built from the last path segment, with hyphens shown as spaces.
            val offline = fetch("http://127.0.0.1:1/rezepte/kaese-spaetzle.html")
            assertEquals(listOf("Link: kaese spaetzle.html", "127.0.0.1"), listOf(offline.title, offline.domainHost))
            assertEquals(ContentType.LINK, offline.contentType)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun autoTaggerAndPlatforms() {
        val u = "https://example.org/x"
        // Tags come from the platform and the content type, plus keyword tags from the title:
        // Tutorial adds #Tutorial, and LLM is expected to add #AI.
        assertEquals(listOf("#YouTube", "#Video", "#Tutorial"), AutoTagger.generateTags(u, SourcePlatform.YOUTUBE, ContentType.VIDEO, "AI Tutorial für Einsteiger"))
        // The recipe-site platform yields only the recipe tags, with no platform tag.
        assertEquals(listOf("#Rezept", "#Kochen"), AutoTagger.generateTags(u, SourcePlatform.CHEFKOCH, ContentType.RECIPE, "Omas Gulasch"))
        assertEquals(listOf("#Web", "#Artikel", "#AI"), AutoTagger.generateTags(u, SourcePlatform.OTHER, ContentType.ARTICLE, "LLM Design Patterns"))
        assertEquals(listOf("#X", "#Post"), AutoTagger.generateTags(u, SourcePlatform.X_TWITTER, ContentType.TWEET, "Heute"))

        // fromUrl maps hosts to platforms; the mixed-case short host shows that matching ignores
        // case, and hosts without an entry map to OTHER.
        assertEquals(SourcePlatform.X_TWITTER, SourcePlatform.fromUrl("https://x.com/mitaria/status/1"))
        assertEquals(SourcePlatform.OTHER, SourcePlatform.fromUrl("https://www.netflix.com/title/8"))
        assertEquals(SourcePlatform.YOUTUBE, SourcePlatform.fromUrl("https://YouTu.be/abc"))
        assertEquals(SourcePlatform.CHEFKOCH, SourcePlatform.fromUrl("https://www.chefkoch.de/rezepte/1/spaetzle.html"))
        assertEquals(SourcePlatform.OTHER, SourcePlatform.fromUrl("https://unbekannt.example"))
    }

    @Test
    fun userLevel() {
        val novice = UserLevel.calculate(0)
        // At 0 XP the user is on level 1, which spans 0 to 40.
        assertEquals(listOf(1, 0, 40), listOf(novice.levelNumber, novice.xpForCurrentLevel, novice.xpForNextLevel))
        assertEquals("Catch Novice", novice.title)
        assertEquals(1, UserLevel.calculate(39).levelNumber)
        // 40 XP is the first value of level 2, while 39 still counts as level 1.
        assertEquals(2, UserLevel.calculate(40).levelNumber)
        val l3 = UserLevel.calculate(200)
        // 200 XP lies in level 3, from 160 to 360, so progress is (200 - 160) / (360 - 160) = 40 /
        // 200 = 0.2.
        assertEquals(listOf(3, 160, 360), listOf(l3.levelNumber, l3.xpForCurrentLevel, l3.xpForNextLevel))
        assertEquals(0.2f, l3.progressFloat, 1e-6f)
    }

    @Test
    fun converters() {
        val c = Converters()
        // Malformed or blank JSON gives an empty list instead of throwing.
        assertEquals(emptyList<String>(), c.toStringList("[\"#a\", kaputt"))
        assertEquals(emptyList<String>(), c.toStringList(" "))
        assertEquals(listOf("#a", "#b"), c.toStringList(c.fromStringList(listOf("#a", "#b"))))
        // Unknown enum names fall back to OTHER and LINK.
        assertEquals(SourcePlatform.OTHER, c.toSourcePlatform("MYSPACE"))
        assertEquals(ContentType.LINK, c.toContentType("PODCAST"))
        val detail = recipe("Pasta").recipeDetail!!.copy(heroImageUrl = "https://img.example.org/p.jpg")
        // A recipe detail with a hero image survives a JSON round trip, while the literal null and
        // truncated JSON both give null.
        assertEquals(detail, c.toRecipeDetail(c.fromRecipeDetail(detail)))
        assertNull(c.toRecipeDetail("null"))
        assertNull(c.toRecipeDetail("{\"title\": "))
    }
}
