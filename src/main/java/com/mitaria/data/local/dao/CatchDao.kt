/*
 * Room queries over catch_items. Reads that return Flow are re-emitted by Room whenever the table
 * changes, while single reads and all writes are suspend calls. Inbox, archive and locker state
 * lives in isInbox, isArchived and lockerId, and the archive and move updates change these columns
 * together.
 */
package com.mitaria.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.mitaria.data.local.entity.CatchItemEntity
import com.mitaria.domain.model.ContentType
import kotlinx.coroutines.flow.Flow

@Dao
interface CatchDao {

    @Query("SELECT * FROM catch_items WHERE isArchived = 0 ORDER BY createdAt DESC")
    fun getAllActiveCatches(): Flow<List<CatchItemEntity>>

    @Query("SELECT * FROM catch_items WHERE isInbox = 1 AND isArchived = 0 ORDER BY createdAt DESC")
    fun getInboxCatches(): Flow<List<CatchItemEntity>>

    /**
     * Counts unread rows that are not archived; isInbox is not part of this filter.
     */
    @Query("SELECT COUNT(*) FROM catch_items WHERE isRead = 0 AND isArchived = 0")
    fun getInboxCount(): Flow<Int>

    @Query("SELECT * FROM catch_items WHERE lockerId = :lockerId ORDER BY createdAt DESC")
    fun getCatchesByLocker(lockerId: Long): Flow<List<CatchItemEntity>>

    @Query("SELECT * FROM catch_items WHERE contentType = :type ORDER BY createdAt DESC")
    fun getCatchesByType(type: ContentType): Flow<List<CatchItemEntity>>

    /**
     * The literal matches only while ContentType values are stored as their names.
     */
    @Query("SELECT * FROM catch_items WHERE contentType = 'RECIPE' ORDER BY createdAt DESC")
    fun getAllRecipes(): Flow<List<CatchItemEntity>>

    /**
     * Substring match on three columns. SQLite LIKE ignores case for ASCII, so "pasta" finds "Easy
     * Pasta Bake", and an empty query matches every row. Archived rows are included.
     */
    @Query("""
        SELECT * FROM catch_items 
        WHERE (title LIKE '%' || :query || '%' 
        OR description LIKE '%' || :query || '%'
        OR tags LIKE '%' || :query || '%')
        ORDER BY createdAt DESC
    """)
    fun searchCatches(query: String): Flow<List<CatchItemEntity>>

    @Query("SELECT * FROM catch_items WHERE id = :id")
    suspend fun getCatchById(id: Long): CatchItemEntity?

    @Query("SELECT * FROM catch_items WHERE id = :id")
    fun getCatchByIdFlow(id: Long): Flow<CatchItemEntity?>

    /**
     * REPLACE removes any row with the same id before inserting; an id of 0 gets a newly generated
     * id, which is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCatch(item: CatchItemEntity): Long

    @Update
    suspend fun updateCatch(item: CatchItemEntity)

    @Delete
    suspend fun deleteCatch(item: CatchItemEntity)

    @Query("DELETE FROM catch_items WHERE id = :id")
    suspend fun deleteCatchById(id: Long)

    /**
     * Clearing isInbox here also drops the item from the inbox query.
     */
    @Query("UPDATE catch_items SET isArchived = 1, isInbox = 0 WHERE id = :id")
    suspend fun archiveCatch(id: Long)

    @Query("UPDATE catch_items SET isRead = :isRead WHERE id = :id")
    suspend fun markAsRead(id: Long, isRead: Boolean)

    @Query("UPDATE catch_items SET lockerId = :lockerId, isInbox = 0 WHERE id = :id")
    suspend fun moveToLocker(id: Long, lockerId: Long?)

    @Query("SELECT * FROM catch_items")
    suspend fun getAllForBackup(): List<CatchItemEntity>

    @Query("SELECT COUNT(*) FROM catch_items")
    suspend fun getTotalCount(): Int
}
