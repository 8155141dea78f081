/*
 * Builds reader-view content from raw HTML. It strips scripts and page chrome, reads title, author
 * and hero image from meta tags with DOM fallbacks, and picks the container with the most
 * paragraph text. That container's headings, paragraphs, lists and quotes are rendered as
 * Markdown-like text. When that gives under 50 characters it falls back to the body's paragraphs,
 * then to raw body text, and it estimates reading time from the word count.
 */
package com.mitaria.data.remote

import com.mitaria.domain.model.ReaderContent
import java.net.URI
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class ReadabilityExtractor {

    /**
     * Meta tags in head survive the removal step; the author fallback joins the text of every
     * matching element; the image fallback uses abs:src so the URL is resolved against url.
     */
    fun extract(html: String, url: String): ReaderContent {
        val doc = Jsoup.parse(html, url)
        val domain = try {
            URI(url).host ?: "web"
        } catch (e: Exception) {
            "web"
        }

        // 1. Entferne überflüssige Elemente (Scripts, Ads, Navbars, Footers, Social Shares)
        doc.select("script, style, noscript, iframe, svg, nav, header, footer, aside, form, .ad, .advertisement, .social-share, .cookie-banner, .comments, #comments, [class*='cookie'], [class*='banner'], [class*='ad-']").remove()

        // 2. Titel extrahieren
        val title = doc.select("meta[property=og:title]").attr("content")
            .ifBlank { doc.select("meta[name=twitter:title]").attr("content") }
            .ifBlank { doc.title() }
            .ifBlank { domain }

        // 3. Author
        val author = doc.select("meta[name=author]").attr("content")
            .ifBlank { doc.select(".author, .byline, [rel=author], [class*='author']").text() }
            .ifBlank { null }

        // 4. Hero Bild
        val heroImage = doc.select("meta[property=og:image]").attr("content")
            .ifBlank { doc.select("article img, main img, figure img").firstOrNull()?.attr("abs:src") ?: "" }
            .ifBlank { null }

        // 5. Inhaltscontainer finden
        // Der erste Kandidat mit dem meisten Absatztext gewinnt; ohne Absatztext wird der Body genommen.
        val candidates = doc.select("article, main, [role=main], [class*='article'], [class*='content'], [class*='post'], [class*='entry'], .story-body, section")
        
        // The strict > keeps the earlier candidate on a tie, so a main holding an article with the
        // same 1200 paragraph characters wins over it, since select returns parents first.
        var bestElement: Element? = null
        var maxTextLen = 0
        for (element in candidates) {
            val textLen = element.select("p").text().length
            if (textLen > maxTextLen) {
                maxTextLen = textLen
                bestElement = element
            }
        }
        // With no candidate containing paragraph text, the whole body is rendered.
        val bestCandidate = bestElement ?: doc.body()

        // 6. Extrahiere lesbaren Text und bette ihn in ein gut lesbares Markdown/Plain-Text Format ein.
        // Wir konvertieren Überschriften, Absätze und Listen manuell in MD.
        // Elements inside a list or quote are already part of that entry's text.
        val contentElements = bestCandidate.select("p, h1, h2, h3, h4, h5, h6, ul, ol, blockquote, figure")
            .filterNot { el -> el.parents().takeWhile { it != bestCandidate }.any { it.tagName().lowercase() in setOf("ul", "ol", "blockquote") } }
        val plainTextBuilder = StringBuilder()
        
        contentElements.forEach { element ->
            val text = element.text().trim()
            if (text.isNotEmpty()) {
                // h4 to h6 all collapse to the same level-4 marker.
                when (element.tagName().lowercase()) {
                    "h1" -> plainTextBuilder.append("\n# $text\n\n")
                    "h2" -> plainTextBuilder.append("\n## $text\n\n")
                    "h3" -> plainTextBuilder.append("\n### $text\n\n")
                    "h4", "h5", "h6" -> plainTextBuilder.append("\n#### $text\n\n")
                    "p" -> {
                        // Paragraphs of five characters or fewer are dropped as noise, such as a
                        // stray "Share".
                        if (text.length > 5) {
                            plainTextBuilder.append("$text\n\n")
                        }
                    }
                    "ul", "ol" -> {
                        // Each li becomes a "• " line, and a blank line closes the list.
                        val liItems = element.select("li")
                        liItems.forEach { li ->
                            val liText = li.text().trim()
                            if (liText.isNotEmpty()) {
                                plainTextBuilder.append("• $liText\n")
                            }
                        }
                        plainTextBuilder.append("\n")
                    }
                    "blockquote" -> plainTextBuilder.append("> $text\n\n")
                }
            }
        }

        // The trim removes the leading newline added before a first heading.
        var mdText = plainTextBuilder.toString().trim()

        // Fallback: Falls zu wenig Text gefunden wurde, greife direkt die Absätze bzw. den Body-Text ab
        if (mdText.length < 50) {
            // The fallback scans the whole cleaned body, not the chosen candidate, and uses a
            // stricter threshold of more than 15 characters.
            val fallbackContent = doc.body().select("p")
            val fallbackBuilder = StringBuilder()
            fallbackContent.forEach { p ->
                val t = p.text().trim()
                if (t.length > 15) {
                    fallbackBuilder.append("$t\n\n")
                }
            }
            mdText = fallbackBuilder.toString().trim()
            
            if (mdText.isBlank()) {
                // As a last resort, raw body text capped at 3000 characters is used.
                mdText = doc.body().text().take(3000)
            }
        }

        // Reading Time berechnen (durchschnittlich 200 Wörter pro Minute)
        val wordCount = mdText.split(Regex("\\s+")).size
        // Integer division rounds down: 450 words gives 2 minutes, and 150 words gives 0, raised
        // to 1.
        val minutes = maxOf(1, wordCount / 200)

        // bodyHtml is the chosen container's HTML after the removals, kept next to the Markdown
        // text.
        return ReaderContent(
            title = title,
            author = author,
            domainHost = domain,
            bodyHtml = bestCandidate.html(),
            bodyMarkdown = mdText,
            estimatedReadingMinutes = minutes,
            heroImageUrl = heroImage
        )
    }
}
