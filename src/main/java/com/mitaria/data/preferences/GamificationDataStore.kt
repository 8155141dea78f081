/*
 * Keeps gamification counters in a Preferences DataStore and publishes them as a stream of
 * UserGamificationState. Every writer runs a read-modify-write inside one edit transaction, and
 * the new values then reach stateFlow collectors. recordDailyActivity links streak bookkeeping to
 * XP, and unlockBadge grants XP only once per badge. Missing keys read as zero XP, streak 1, no
 * badges and zero drops.
 */
package com.mitaria.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.mitaria.domain.model.UserGamificationState
import java.io.IOException
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The delegate creates one DataStore for this file name, and every GamificationDataStore built
 * from a context shares it.
 */
val Context.gamificationDataStore: DataStore<Preferences> by preferencesDataStore(name = "mitaria_gamification")

/**
 * Jetpack DataStore persisting gamification stats (XP, streak, unlocked badges, drop count).
 */
class GamificationDataStore(private val context: Context) {

    private object Keys {
        val TOTAL_XP = intPreferencesKey("user_total_xp")
        val STREAK_DAYS = intPreferencesKey("user_streak_days")
        val LAST_ACTIVE_DAY = longPreferencesKey("user_last_active_epoch_day")
        val UNLOCKED_BADGES = stringSetPreferencesKey("unlocked_badge_ids")
        val TOTAL_DROPS = intPreferencesKey("total_drops_count")
    }

    val stateFlow: Flow<UserGamificationState> = context.gamificationDataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // IO read errors become empty preferences, so subscribers receive the all-default
                // state instead of a terminated flow; other exceptions are rethrown.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { prefs ->
            UserGamificationState(
                totalXp = prefs[Keys.TOTAL_XP] ?: 0,
                streakDays = prefs[Keys.STREAK_DAYS] ?: 1,
                lastActiveEpochDay = prefs[Keys.LAST_ACTIVE_DAY] ?: 0L,
                unlockedBadgeIds = prefs[Keys.UNLOCKED_BADGES] ?: emptySet(),
                totalDropsCount = prefs[Keys.TOTAL_DROPS] ?: 0
            )
        }

    /**
     * Adds the given amount to the total XP.
     */
    suspend fun addXp(amount: Int) {
        // Reading and writing inside one edit keeps concurrent calls from losing increments; a
        // negative amount lowers the total.
        context.gamificationDataStore.edit { prefs ->
            val current = prefs[Keys.TOTAL_XP] ?: 0
            prefs[Keys.TOTAL_XP] = current + amount
        }
    }

    /**
     * Unlocks specific badge ID and reflects corresponding XP bonus if not already granted.
     */
    suspend fun unlockBadge(badgeId: String, xpReward: Int) {
        context.gamificationDataStore.edit { prefs ->
            val currentSet = prefs[Keys.UNLOCKED_BADGES] ?: emptySet()
            // Checking membership first makes a repeated unlock of the same badge a no-op, so its
            // XP reward is added only the first time.
            if (!currentSet.contains(badgeId)) {
                prefs[Keys.UNLOCKED_BADGES] = currentSet + badgeId
                val currentXp = prefs[Keys.TOTAL_XP] ?: 0
                prefs[Keys.TOTAL_XP] = currentXp + xpReward
            }
        }
    }

    /**
     * Updates the streak based on the days elapsed since the last recorded active day.
     * Returns the awarded bonus XP points (0 if already recorded for current day).
     */
    suspend fun recordDailyActivity(): Int {
        var gainedXp = 0
        // The date is taken once, before editing, from the system default time zone, so every
        // branch below compares against the same epoch day.
        val todayEpochDay = LocalDate.now().toEpochDay()

        // gainedXp is set inside the edit lambda and read only after edit returns.
        context.gamificationDataStore.edit { prefs ->
            val lastDay = prefs[Keys.LAST_ACTIVE_DAY] ?: 0L
            val streak = prefs[Keys.STREAK_DAYS] ?: 1

            if (lastDay == 0L) {
                // First recorded activity
                prefs[Keys.LAST_ACTIVE_DAY] = todayEpochDay
                prefs[Keys.STREAK_DAYS] = 1
                gainedXp = 25
            } else if (todayEpochDay == lastDay + 1L) {
                // Consecutive day: streak continues
                val updatedStreak = streak + 1
                prefs[Keys.STREAK_DAYS] = updatedStreak
                prefs[Keys.LAST_ACTIVE_DAY] = todayEpochDay
                // For example, a stored streak of 3 continued today becomes 4 and yields 25 + 4 *
                // 5 = 45 XP.
                gainedXp = 25 + (updatedStreak * 5)
            } else if (todayEpochDay > lastDay + 1L) {
                // Streak broken
                prefs[Keys.STREAK_DAYS] = 1 // Re-start streak record
                prefs[Keys.LAST_ACTIVE_DAY] = todayEpochDay
                gainedXp = 15
            }

            // When today equals the stored day or comes before it, no branch runs and gainedXp
            // stays 0, so nothing is written and 0 is returned.
            if (gainedXp > 0) {
                val currentTotal = prefs[Keys.TOTAL_XP] ?: 0
                prefs[Keys.TOTAL_XP] = currentTotal + gainedXp
            }
        }
        return gainedXp
    }

    /**
     * Increments the total drops count.
     */
    suspend fun incrementDropsCount() {
        context.gamificationDataStore.edit { prefs ->
            val current = prefs[Keys.TOTAL_DROPS] ?: 0
            prefs[Keys.TOTAL_DROPS] = current + 1
        }
    }

    /**
     * Overwrites the stored stats with the given snapshot.
     */
    suspend fun restoreGamificationSnapshot(
        totalXp: Int,
        streakDays: Int,
        unlockedBadges: Set<String>,
        dropsCount: Int
    ) {
        // The last active day is left untouched, so the next recordDailyActivity still compares
        // against the day stored before the restore.
        context.gamificationDataStore.edit { prefs ->
            prefs[Keys.TOTAL_XP] = totalXp
            prefs[Keys.STREAK_DAYS] = streakDays
            prefs[Keys.UNLOCKED_BADGES] = unlockedBadges
            prefs[Keys.TOTAL_DROPS] = dropsCount
        }
    }
}
