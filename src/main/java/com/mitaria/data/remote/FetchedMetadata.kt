/*
 * Bundles a URL with its title, description, optional image, platform, content type and suggested
 * tags.
 */
package com.mitaria.data.remote

import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.RecipeDetail
import com.mitaria.domain.model.SourcePlatform

/**
 * recipeDetail and rawHtml default to null, while imageUrl is nullable but has no default.
 */
data class FetchedMetadata(
    val url: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val sourcePlatform: SourcePlatform,
    val contentType: ContentType,
    val suggestedTags: List<String>,
    val recipeDetail: RecipeDetail? = null,
    val domainHost: String,
    val rawHtml: String? = null
)
