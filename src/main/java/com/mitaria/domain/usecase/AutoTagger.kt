/*
 * Builds hashtag-style tags from a platform, content type and title. It adds the platform's
 * default tag, then fixed tags per content type, then at most one topic tag from keywords in the
 * title, and returns them in insertion order.
 */
package com.mitaria.domain.usecase

import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.SourcePlatform

object AutoTagger {
    fun generateTags(url: String, platform: SourcePlatform, contentType: ContentType, title: String): List<String> {
        // A set drops duplicates, for example a platform default tag equal to "#Video", and toList
        // keeps first-insertion order.
        val tags = mutableSetOf<String>()

        // Platform tag
        tags.add(platform.defaultTag)

        // Content type tag
        when (contentType) {
            ContentType.RECIPE -> {
                tags.add("#Rezept")
                tags.add("#Kochen")
            }
            ContentType.VIDEO, ContentType.TIKTOK -> tags.add("#Video")
            ContentType.ARTICLE -> tags.add("#Artikel")
            ContentType.TWEET -> tags.add("#Post")
            else -> {}
        }

        // Smart title-based tagging (only the first matching topic is added)
        val lowerTitle = title.lowercase()
        // Matching is by substring and the first true branch wins. "ai" also matches "email", and
        // a title like "AI design guide" only gets #Tutorial.
        if (lowerTitle.contains("tutorial") || lowerTitle.contains("guide") || lowerTitle.contains("how to")) {
            tags.add("#Tutorial")
        } else if (lowerTitle.contains("ai") || lowerTitle.contains("llm") || lowerTitle.contains("gpt")) {
            tags.add("#AI")
        } else if (lowerTitle.contains("design") || lowerTitle.contains("ui") || lowerTitle.contains("ux")) {
            tags.add("#Design")
        } else if (lowerTitle.contains("dev") || lowerTitle.contains("code") || lowerTitle.contains("kotlin")) {
            tags.add("#Dev")
        } else if (lowerTitle.contains("fitness") || lowerTitle.contains("workout")) {
            tags.add("#Fitness")
        } else if (lowerTitle.contains("music") || lowerTitle.contains("musik")) {
            tags.add("#Musik")
        }

        return tags.toList()
    }
}
