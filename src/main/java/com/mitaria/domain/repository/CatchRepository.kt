/*
 * Declares storage operations for catches. Flow-returning queries emit updated lists over time,
 * while suspend functions perform one-shot reads, writes and backup import/export.
 */
package com.mitaria.domain.repository

import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.ContentType
import kotlinx.coroutines.flow.Flow

interface CatchRepository {
    fun getInboxCatches(): Flow<List<CatchItem>>
    fun getAllActiveCatches(): Flow<List<CatchItem>>
    fun getCatchesByLocker(lockerId: Long): Flow<List<CatchItem>>
    fun getCatchesByType(type: ContentType): Flow<List<CatchItem>>
    /**
     * The result is nullable, so callers must handle a missing catch.
     */
    suspend fun getCatchById(id: Long): CatchItem?
    fun getCatchByIdFlow(id: Long): Flow<CatchItem?>
    fun searchCatches(query: String): Flow<List<CatchItem>>
    suspend fun saveCatch(item: CatchItem): Long
    suspend fun updateCatch(item: CatchItem)
    suspend fun deleteCatch(id: Long)
    suspend fun markAsRead(id: Long, isRead: Boolean)
    /**
     * lockerId is nullable, which lets a catch be moved out of every locker.
     */
    suspend fun moveToLocker(id: Long, lockerId: Long?)
    suspend fun archiveCatch(id: Long)
    /**
     * Returns a success flag rather than throwing, as seen by callers.
     */
    suspend fun importBackupJson(jsonString: String): Boolean
    suspend fun exportBackupJson(): String
    fun getInboxCount(): Flow<Int>
    fun getAllRecipes(): Flow<List<CatchItem>>
}
