/*
 * Declares observable tag listing plus suspend tag creation and deletion.
 */
package com.mitaria.domain.repository

import com.mitaria.domain.model.Tag
import kotlinx.coroutines.flow.Flow

interface TagRepository {
    fun getAllTags(): Flow<List<Tag>>
    suspend fun addTag(name: String, colorHex: String): Long
    suspend fun deleteTag(tag: Tag)
}
