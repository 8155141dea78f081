/*
 * Room queries for the lockers table: one observed list, suspend reads and writes, and a full dump
 * for backup.
 */
package com.mitaria.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.mitaria.data.local.entity.LockerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LockerDao {

    /**
     * Pinned lockers come first, since 1 sorts before 0 in DESC, then the oldest first.
     */
    @Query("SELECT * FROM lockers ORDER BY isPinned DESC, createdAt ASC")
    fun getAllLockers(): Flow<List<LockerEntity>>

    @Query("SELECT * FROM lockers WHERE id = :id")
    suspend fun getLockerById(id: Long): LockerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocker(locker: LockerEntity): Long

    @Update
    suspend fun updateLocker(locker: LockerEntity)

    @Delete
    suspend fun deleteLocker(locker: LockerEntity)

    /**
     * The default conflict strategy aborts, so a duplicate id fails the call.
     */
    @Insert
    suspend fun insertLockers(lockers: List<LockerEntity>)

    @Query("SELECT * FROM lockers")
    suspend fun getAllForBackup(): List<LockerEntity>
}
