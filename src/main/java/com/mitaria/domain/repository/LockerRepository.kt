/*
 * Declares observable locker listing plus suspend lookup, creation, update and deletion.
 */
package com.mitaria.domain.repository

import com.mitaria.domain.model.Locker
import kotlinx.coroutines.flow.Flow

interface LockerRepository {
    fun getAllLockers(): Flow<List<Locker>>
    suspend fun getLockerById(id: Long): Locker?
    suspend fun createLocker(
        name: String,
        iconName: String,
        colorHex: String
    ): Long
    suspend fun updateLocker(locker: Locker)
    suspend fun deleteLocker(locker: Locker)
}
