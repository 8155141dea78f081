package com.mitaria.domain.model

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name; renaming or removing a constant breaks decoding stored values.
 */
@Serializable
enum class ContentType {
    LINK,       // Standard web url
    ARTICLE,    // Reader article
    RECIPE,     // Cookbook recipe
    VIDEO,      // Video link
    TIKTOK,     // TikTok video link
    TWEET,      // X/Twitter post link
    IMAGE       // Image link
}
