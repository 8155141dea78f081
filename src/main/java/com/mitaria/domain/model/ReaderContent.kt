/*
 * Holds one article ready for reading, with its body in both HTML and Markdown, plus reading
 * metadata.
 */
package com.mitaria.domain.model

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, a missing author or heroImageUrl becomes null; every
 * other field must be present.
 */
@Serializable
data class ReaderContent(
    val title: String,
    val author: String? = null,
    val domainHost: String,
    val bodyHtml: String,
    val bodyMarkdown: String,
    val estimatedReadingMinutes: Int,
    val heroImageUrl: String? = null
)
