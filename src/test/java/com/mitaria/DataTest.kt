/*
 * Covers the daily streak and action rules, the backup export and import, and cache clearing,
 * using the app's DataStore, Room and Coil instances under the fresh-app rule. ViewModels come
 * from a private ViewModelStore through the AndroidViewModelFactory and are cleared after every
 * test, which cancels their viewModelScope work. Streak state is edited directly in DataStore to
 * simulate earlier days.
 */
package com.mitaria

import android.app.Application
import android.graphics.Bitmap
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.imageLoader
import coil.memory.MemoryCache
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.GamificationDataStore
import com.mitaria.data.preferences.gamificationDataStore
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.data.repository.LockerRepositoryImpl
import com.mitaria.domain.model.BadgeType
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.feature.cookbook.CookbookViewModel
import com.mitaria.feature.settings.SettingsViewModel
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okio.FileSystem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataTest {
    @get:Rule
    val fresh = FreshAppRule()

    private val store = ViewModelStore()
    private val app get() = appContext as Application

    @After
    fun clearViewModels() = store.clear()

    private inline fun <reified T : ViewModel> vm(): T = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(app))[T::class.java]

    @Test
    fun dailyActivityStreak() = runBlocking {
        val ds = GamificationDataStore(appContext)
        // Writes the last active day and the streak directly, so a test can pretend the previous
        // activity was daysAgo days back without touching the clock.
        suspend fun lastActive(daysAgo: Long, streak: Int) = appContext.gamificationDataStore.edit {
            it[longPreferencesKey("user_last_active_epoch_day")] = LocalDate.now().toEpochDay() - daysAgo
            it[intPreferencesKey("user_streak_days")] = streak
        }
        // First activity ever: 25 XP and a streak of 1; a second call on the same day earns
        // nothing.
        assertEquals(25, ds.recordDailyActivity())
        assertEquals(1, ds.stateFlow.first().streakDays)
        assertEquals(0, ds.recordDailyActivity())
        lastActive(1, 3)
        // Last active yesterday with a streak of 3: the streak grows to 4 and the expected gain is
        // 25 + 5 * 4 = 45.
        assertEquals(25 + 5 * 4, ds.recordDailyActivity())
        assertEquals(4, ds.stateFlow.first().streakDays)
        lastActive(5, 4)
        // A five-day gap breaks the streak: only 15 is expected, and the streak falls back to 1.
        assertEquals(15, ds.recordDailyActivity())
        val s = ds.stateFlow.first()
        // The total is the sum of the three gains, 25 + 45 + 15 = 85.
        assertEquals(listOf(1, 25 + 45 + 15), listOf(s.streakDays, s.totalXp))
        assertEquals(LocalDate.now().toEpochDay(), s.lastActiveEpochDay)
    }

    @Test
    fun actionsCountDropsAndUnlockBadgesOnce() {
        val engine = GamificationEngine(appContext)
        val first = runBlocking { engine.recordAction(GamificationAction.SAVE_DROP) }
        // The first drop reports FIRST_CATCH and 15 + 25 = 40 gained XP.
        assertEquals(BadgeType.FIRST_CATCH to 15 + 25, first.newlyUnlockedBadge to first.xpGained)
        assertNull(runBlocking { engine.recordAction(GamificationAction.SAVE_DROP) }.newlyUnlockedBadge)
        val s = runBlocking { engine.stateFlow.first() }
        // Two drops are counted; the total also contains the badge's own xpReward, which is not in
        // the 40 reported by the first call, plus 15 for the second drop.
        assertEquals(listOf(2, 15 + 25 + BadgeType.FIRST_CATCH.xpReward + 15), listOf(s.totalDropsCount, s.totalXp))
        assertEquals(setOf("first_catch"), s.unlockedBadgeIds)

        val cookbook = vm<CookbookViewModel>()
        // Starting a step timer is expected to unlock master_chef asynchronously, hence the wait
        // instead of an immediate check.
        cookbook.startStepTimer(5)
        assertEquals(5, cookbook.uiState.value.activeTimerMinutes)
        await { runBlocking { engine.stateFlow.first() }.takeIf { "master_chef" in it.unlockedBadgeIds } }
    }

    @Test
    fun backupRoundTripAndSettingsImport() {
        val db = MitaRiaDatabase.getInstance(appContext)
        // Waits for seeding so that the five default lockers are in the export.
        await { runBlocking { db.lockerDao().getAllForBackup() }.takeIf { it.size == 5 } }
        val repo = repository()
        val lockerId = runBlocking { LockerRepositoryImpl(db.lockerDao()).createLocker("Reisen", "flight", "#123456") }
        val ids = runBlocking {
            // One catch for each locker case: existing locker 5 with tags, the recipe helper's own
            // locker, and the newly created locker.
            listOf(catch("Werkzeug", lockerId = 5).copy(tags = listOf("#Dev", "#Tool")), recipe("Pasta"), catch("Hotel", lockerId = lockerId))
                .map { repo.saveCatch(it) }
        }
        val json = runBlocking { repo.exportBackupJson() }

        // An in-memory database acts as a second install; main-thread queries are allowed because
        // the test calls the DAOs directly inside runBlocking.
        val mem = Room.inMemoryDatabaseBuilder(appContext, MitaRiaDatabase::class.java).allowMainThreadQueries().build()
        try {
            val target = CatchRepositoryImpl(mem.catchDao(), mem.lockerDao())
            // JSON cut short by a third must fail and leave both tables empty, so a failed import
            // leaves no partial rows.
            assertFalse(runBlocking { target.importBackupJson(json.dropLast(json.length / 3)) })
            assertEquals(0 to 0, runBlocking { mem.catchDao().getTotalCount() to mem.lockerDao().getAllForBackup().size })

            assertTrue(runBlocking { target.importBackupJson(json) })
            val restored = runBlocking { target.getAllActiveCatches().first() }.sortedBy { it.id }
            assertEquals(runBlocking { repo.getAllActiveCatches().first() }.sortedBy { it.id }, restored)
            // Catch ids and locker ids survive the import unchanged; the recipe lands in locker 2.
            assertEquals(listOf(5L, 2L, lockerId), restored.map { it.lockerId })
            assertEquals(listOf("#Dev", "#Tool"), restored[0].tags)
            assertEquals(recipe("Pasta").recipeDetail, restored[1].recipeDetail)
            val lockers = runBlocking { LockerRepositoryImpl(mem.lockerDao()).getAllLockers().first() }.sortedBy { it.id }
            assertEquals(runBlocking { LockerRepositoryImpl(db.lockerDao()).getAllLockers().first() }.sortedBy { it.id }, lockers)
            // The five seeded lockers plus the created one.
            assertEquals(6, lockers.size)
        } finally {
            mem.close()
        }

        // Deleting the recipe and importing the same JSON into the live database brings it back
        // under its old id.
        runBlocking { repo.deleteCatch(ids[1]) }
        var ok: Boolean? = null
        // ok stays null until the callback runs, so the lambda given to await yields null until
        // then.
        vm<SettingsViewModel>().importBackup(json) { ok = it }
        assertEquals(true, await { ok })
        assertEquals("Pasta", runBlocking { repo.getCatchById(ids[1]) }?.recipeDetail?.title)
    }

    @Test
    fun clearCacheEmptiesCoilCaches() {
        val loader = appContext.imageLoader
        val disk = loader.diskCache!!
        // Writes one entry through the disk cache editor; the snapshot returned on commit is
        // closed at once so the entry is not held open.
        val editor = disk.openEditor("bild")!!
        FileSystem.SYSTEM.write(editor.data) { writeUtf8("pixels") }
        editor.commitAndOpenSnapshot()?.close()
        val memory = loader.memoryCache!!
        // An 8 by 8 bitmap gives the memory cache a nonzero size.
        memory[MemoryCache.Key("bild")] = MemoryCache.Value(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // Both caches must be non-empty first, or the zero sizes checked after clearing would
        // prove nothing.
        assertTrue(disk.size > 0 && memory.size > 0)

        var cleared = false
        vm<SettingsViewModel>().clearCache { cleared = true }
        await { cleared.takeIf { it } }
        // The key is gone from the disk cache, and both reported sizes drop to zero.
        assertNull(disk.openSnapshot("bild"))
        assertEquals(0L to 0, disk.size to memory.size)
    }
}
