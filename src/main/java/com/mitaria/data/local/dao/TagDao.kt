/*
 * Room access to the tags table, with an alphabetical observed list plus suspend inserts, delete
 * and a backup read.
 */
package com.mitaria.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mitaria.data.local.entity.TagEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TagDao {

    @Query("SELECT * FROM tags ORDER BY name ASC")
    fun getAllTags(): Flow<List<TagEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTag(tag: TagEntity): Long

    @Delete
    suspend fun deleteTag(tag: TagEntity)

    /**
     * Unlike insertTag, a clashing id aborts rather than replaces.
     */
    @Insert
    suspend fun insertTags(tags: List<TagEntity>)

    @Query("SELECT * FROM tags")
    suspend fun getAllForBackup(): List<TagEntity>
}
