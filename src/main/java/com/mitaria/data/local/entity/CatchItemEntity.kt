/*
 * Row shape for a saved link: its metadata plus the read, inbox, archive and locker flags that the
 * queries filter on.
 */
package com.mitaria.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.RecipeDetail
import com.mitaria.domain.model.SourcePlatform

/**
 * tags and recipeDetail reach SQLite only through Room type converters. An id of 0 lets Room
 * generate one, and new rows start with isInbox true.
 */
@Entity(tableName = "catch_items")
data class CatchItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val url: String,
    val title: String,
    val description: String = "",
    val imageUrl: String? = null,
    val sourcePlatform: SourcePlatform = SourcePlatform.OTHER,
    val contentType: ContentType = ContentType.LINK,
    val lockerId: Long? = null,
    val tags: List<String> = emptyList(),
    val isRead: Boolean = false,
    val isArchived: Boolean = false,
    val isInbox: Boolean = true,
    val cachedHtml: String? = null,
    val recipeDetail: RecipeDetail? = null,
    val estimatedReadMinutes: Int? = null,
    val createdAt: Long = System.currentTimeMillis()
)
