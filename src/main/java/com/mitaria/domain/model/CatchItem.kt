/*
 * Holds one saved link as an immutable serializable record: its title, preview, locker, tags,
 * read, archive and inbox flags, and optional cached page or recipe details.
 */
package com.mitaria.domain.model

import kotlinx.serialization.Serializable

/**
 * Only url and title are required; createdAt takes the clock time when the object is built, so a
 * decoded item without that field gets its decode time.
 */
@Serializable
data class CatchItem(
    val id: Long = 0,
    val url: String,
    val title: String,
    val description: String = "",
    val imageUrl: String? = null,
    val sourcePlatform: SourcePlatform = SourcePlatform.OTHER,
    val contentType: ContentType = ContentType.LINK,
    val lockerId: Long? = null,
    val lockerName: String? = null,
    val tags: List<String> = emptyList(),
    val isRead: Boolean = false,
    val isArchived: Boolean = false,
    val isInbox: Boolean = true,
    val cachedHtml: String? = null,
    val recipeDetail: RecipeDetail? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val estimatedReadMinutes: Int? = null,
)
