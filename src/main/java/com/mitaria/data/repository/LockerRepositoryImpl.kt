/*
 * Connects the locker DAO to the domain layer: entities read from the DAO are mapped to Locker
 * models, and Locker models are mapped back to entities before updates and deletes.
 */
package com.mitaria.data.repository

import com.mitaria.data.local.dao.LockerDao
import com.mitaria.data.local.entity.LockerEntity
import com.mitaria.domain.model.Locker
import com.mitaria.domain.repository.LockerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LockerRepositoryImpl(
    private val lockerDao: LockerDao
) : LockerRepository {

    override fun getAllLockers(): Flow<List<Locker>> {
        // The mapping runs inside the flow, so each list the DAO emits is converted again.
        return lockerDao.getAllLockers().map { entities -> entities.map { it.toDomain() } }
    }

    override suspend fun getLockerById(id: Long): Locker? {
        return lockerDao.getLockerById(id)?.toDomain()
    }

    override suspend fun createLocker(name: String, iconName: String, colorHex: String): Long {
        // The id, isPinned and createdAt arguments are left out, so LockerEntity's defaults supply
        // them; the caller gets back whatever insertLocker returns.
        val entity = LockerEntity(
            name = name,
            iconName = iconName,
            colorHex = colorHex
        )
        return lockerDao.insertLocker(entity)
    }

    override suspend fun updateLocker(locker: Locker) {
        lockerDao.updateLocker(locker.toEntity())
    }

    override suspend fun deleteLocker(locker: Locker) {
        lockerDao.deleteLocker(locker.toEntity())
    }

    private fun LockerEntity.toDomain(): Locker {
        return Locker(
            id = id,
            name = name,
            iconName = iconName,
            colorHex = colorHex,
            isPinned = isPinned,
            createdAt = createdAt
        )
    }

    private fun Locker.toEntity(): LockerEntity {
        return LockerEntity(
            id = id,
            name = name,
            iconName = iconName,
            colorHex = colorHex,
            isPinned = isPinned,
            createdAt = createdAt
        )
    }
}
