/*
 * Maps rows from the catch and locker DAOs to domain models for the repository interface, and maps
 * domain models back to entities when writing. Read methods return the DAO's flows with each
 * emitted list converted item by item, so callers see updates whenever the DAO's flow emits. Write
 * methods convert the domain item to an entity, or pass ids straight through to the DAO. Backup
 * export reads both tables, wraps the domain lists in one serializable payload and encodes it;
 * import decodes that payload and inserts every locker before any catch.
 */
package com.mitaria.data.repository

import com.mitaria.data.local.dao.CatchDao
import com.mitaria.data.local.dao.LockerDao
import com.mitaria.data.local.entity.CatchItemEntity
import com.mitaria.data.local.entity.LockerEntity
import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.Locker
import com.mitaria.domain.repository.CatchRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class CatchRepositoryImpl(
    private val catchDao: CatchDao,
    private val lockerDao: LockerDao
) : CatchRepository {

    /**
     * Shared by export and import. With ignoreUnknownKeys, a payload that carries extra keys still
     * decodes instead of throwing. prettyPrint only changes the layout of the exported text.
     */
    private val json = Json { 
        ignoreUnknownKeys = true
        prettyPrint = true 
    }

    override fun getAllActiveCatches(): Flow<List<CatchItem>> {
        return catchDao.getAllActiveCatches().map { list -> list.map { it.toDomain() } }
    }

    override fun getInboxCatches(): Flow<List<CatchItem>> {
        return catchDao.getInboxCatches().map { list -> list.map { it.toDomain() } }
    }

    override fun getCatchesByLocker(lockerId: Long): Flow<List<CatchItem>> {
        return catchDao.getCatchesByLocker(lockerId).map { list -> list.map { it.toDomain() } }
    }

    override fun getCatchesByType(type: ContentType): Flow<List<CatchItem>> {
        return catchDao.getCatchesByType(type).map { list -> list.map { it.toDomain() } }
    }

    override fun getAllRecipes(): Flow<List<CatchItem>> {
        return catchDao.getAllRecipes().map { list -> list.map { it.toDomain() } }
    }

    /**
     * A missing row comes through as null on the flow instead of ending it.
     */
    override fun getCatchByIdFlow(id: Long): Flow<CatchItem?> {
        return catchDao.getCatchByIdFlow(id).map { it?.toDomain() }
    }

    override suspend fun getCatchById(id: Long): CatchItem? {
        return catchDao.getCatchById(id)?.toDomain()
    }

    override fun searchCatches(query: String): Flow<List<CatchItem>> {
        return catchDao.searchCatches(query).map { list -> list.map { it.toDomain() } }
    }

    /**
     * Returns whatever the DAO's insert returns for the converted entity, including the id already
     * set on the item.
     */
    override suspend fun saveCatch(item: CatchItem): Long {
        return catchDao.insertCatch(item.toEntity())
    }

    override suspend fun updateCatch(item: CatchItem) {
        catchDao.updateCatch(item.toEntity())
    }

    override suspend fun deleteCatch(id: Long) {
        catchDao.deleteCatchById(id)
    }

    override suspend fun moveToLocker(id: Long, lockerId: Long?) {
        catchDao.moveToLocker(id, lockerId)
    }

    override suspend fun archiveCatch(id: Long) {
        catchDao.archiveCatch(id)
    }

    override suspend fun markAsRead(id: Long, isRead: Boolean) {
        catchDao.markAsRead(id, isRead)
    }

    /**
     * Passed through unchanged, because the count needs no conversion.
     */
    override fun getInboxCount(): Flow<Int> {
        return catchDao.getInboxCount()
    }

    override suspend fun exportBackupJson(): String {
        // Both tables are read through their backup queries and converted to domain models, since
        // the payload serializes CatchItem and Locker, not the entities.
        val allCatches = catchDao.getAllForBackup().map { it.toDomain() }
        val allLockers = lockerDao.getAllForBackup().map { it.toDomain() }
        val backupData = CatchBackupPayload(
            version = 1,
            catches = allCatches,
            lockers = allLockers
        )
        return json.encodeToString(backupData)
    }

    override suspend fun importBackupJson(jsonString: String): Boolean {
        return try {
            // If the payload lacks catches or lockers, the defaults give empty lists, so nothing
            // is inserted for that part and the method still returns true.
            val backupData = json.decodeFromString<CatchBackupPayload>(jsonString)
            
            // Restore lockers first
            backupData.lockers.forEach { locker ->
                lockerDao.insertLocker(locker.toEntity())
            }
            
            // Restore catches
            backupData.catches.forEach { item ->
                catchDao.insertCatch(item.toEntity())
            }
            // For a payload with 2 lockers and 3 catches, 5 inserts run (the 2 lockers, then the 3
            // catches) before this value is returned.
            true
        } catch (e: Exception) {
            // Any exception, from decoding or from an insert, is turned into false, and the caller
            // gets no further detail.
            false
        }
    }

    /**
     * exportTimestamp defaults to the clock reading taken when the payload object is built. That
     * happens during export, and during import when the key is absent.
     */
    @Serializable
    data class CatchBackupPayload(
        val version: Int = 1,
        val exportTimestamp: Long = System.currentTimeMillis(),
        val catches: List<CatchItem> = emptyList(),
        val lockers: List<Locker> = emptyList()
    )

    /**
     * Copies fields one to one. If a field is added to either class, this function and toEntity
     * below must both be updated.
     */
    private fun CatchItemEntity.toDomain(): CatchItem {
        return CatchItem(
            id = id,
            url = url,
            title = title,
            description = description,
            imageUrl = imageUrl,
            sourcePlatform = sourcePlatform,
            contentType = contentType,
            lockerId = lockerId,
            tags = tags,
            isRead = isRead,
            isArchived = isArchived,
            isInbox = isInbox,
            cachedHtml = cachedHtml,
            recipeDetail = recipeDetail,
            createdAt = createdAt,
            estimatedReadMinutes = estimatedReadMinutes
        )
    }

    private fun CatchItem.toEntity(): CatchItemEntity {
        return CatchItemEntity(
            id = id,
            url = url,
            title = title,
            description = description,
            imageUrl = imageUrl,
            sourcePlatform = sourcePlatform,
            contentType = contentType,
            lockerId = lockerId,
            tags = tags,
            isRead = isRead,
            isArchived = isArchived,
            isInbox = isInbox,
            cachedHtml = cachedHtml,
            recipeDetail = recipeDetail,
            createdAt = createdAt,
            estimatedReadMinutes = estimatedReadMinutes
        )
    }

    /**
     * Locker converts the same way, and the reverse is done by Locker.toEntity below. Both are
     * used by the backup paths.
     */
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
