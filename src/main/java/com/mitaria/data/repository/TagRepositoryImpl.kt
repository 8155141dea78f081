/*
 * Converts tags between the TagDao's TagEntity rows and domain Tag values. Reads stream from the
 * DAO and map each emitted list into Tags, while writes build a TagEntity from the given fields
 * and hand it to the DAO.
 */
package com.mitaria.data.repository

import com.mitaria.data.local.dao.TagDao
import com.mitaria.data.local.entity.TagEntity
import com.mitaria.domain.model.Tag
import com.mitaria.domain.repository.TagRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Concrete implementation of [TagRepository].
 * Bridges Room [TagDao] entities to clean domain models.
 */
class TagRepositoryImpl(private val tagDao: TagDao) : TagRepository {

    override fun getAllTags(): Flow<List<Tag>> {
        return tagDao.getAllTags().map { entities ->
            entities.map { Tag(it.id, it.name, it.colorHex) }
        }
    }

    override suspend fun addTag(name: String, colorHex: String): Long {
        // The id is left to TagEntity's default, and the returned Long is whatever insertTag
        // reports.
        return tagDao.insertTag(TagEntity(name = name, colorHex = colorHex))
    }

    override suspend fun deleteTag(tag: Tag) {
        tagDao.deleteTag(TagEntity(tag.id, tag.name, tag.colorHex))
    }
}
