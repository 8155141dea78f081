/*
 * Applies a user action to persisted gamification state and reports the outcome.
 * GamificationEngine reads a snapshot from the data store's flow and then writes counters, streak
 * and XP. It re-reads the state to check badge conditions and unlocks badges, then reads it once
 * more to compare levels. Each read depends on the flow already showing the writes made before it.
 */
package com.mitaria.domain.usecase

import android.content.Context
import com.mitaria.data.preferences.GamificationDataStore
import com.mitaria.domain.model.BadgeType
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.model.UserGamificationState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Owns its own GamificationDataStore built from the given context, and does all reads and writes
 * through it.
 */
class GamificationEngine(context: Context) {

    private val dataStore = GamificationDataStore(context)

    /**
     * Same flow the engine reads internally, so observers see every write recordAction makes.
     */
    val stateFlow: Flow<UserGamificationState> = dataStore.stateFlow

    /**
     * Records a gamification action, awards XP, tracks drops and streaks,
     * and unlocks conditional achievement badges.
     */
    suspend fun recordAction(action: GamificationAction): ActionResult {
        // Snapshot taken before any write, so oldLevel is the baseline for the level-up check.
        val oldState = dataStore.stateFlow.first()
        val oldLevel = oldState.userLevel.levelNumber

        // Reported total starts at the action's XP; only SAVE_DROP adds a streak bonus to it.
        var totalGainedXp = action.xpGain

        // Update streaks ONLY on SAVE_DROP
        if (action == GamificationAction.SAVE_DROP) {
            dataStore.incrementDropsCount()
            // The returned bonus goes into the reported total, while addXp below receives only
            // action.xpGain.
            val streakBonus = dataStore.recordDailyActivity()
            totalGainedXp += streakBonus
        }

        // Add contextual XP
        dataStore.addXp(action.xpGain)

        // Check for badge conditions
        val newStateAfterXp = dataStore.stateFlow.first()
        // Stays null when no badge condition is newly met.
        var awardedBadge: BadgeType? = null

        // All checks use newStateAfterXp, read before any unlock, so unlocks in this call do not
        // affect later checks. With streakDays 7 and no badges yet, FIRST_CATCH, STREAK_3 and
        // STREAK_7 all unlock here.
        if (action == GamificationAction.SAVE_DROP) {
            // 1. Milestone First Catch!
            if (!newStateAfterXp.unlockedBadgeIds.contains(BadgeType.FIRST_CATCH.id)) {
                dataStore.unlockBadge(BadgeType.FIRST_CATCH.id, BadgeType.FIRST_CATCH.xpReward)
                awardedBadge = BadgeType.FIRST_CATCH
            }
            // 2. Hot Streak 3d
            if (newStateAfterXp.streakDays >= 3 && !newStateAfterXp.unlockedBadgeIds.contains(BadgeType.STREAK_3.id)) {
                dataStore.unlockBadge(BadgeType.STREAK_3.id, BadgeType.STREAK_3.xpReward)
                // When several badges unlock in one call, the result carries the last one
                // assigned.
                awardedBadge = BadgeType.STREAK_3
            }
            // 3. Hot Streak 7d
            if (newStateAfterXp.streakDays >= 7 && !newStateAfterXp.unlockedBadgeIds.contains(BadgeType.STREAK_7.id)) {
                dataStore.unlockBadge(BadgeType.STREAK_7.id, BadgeType.STREAK_7.xpReward)
                awardedBadge = BadgeType.STREAK_7
            }
        } else {
            // Feature milestone tracking
            when (action) {
                // Each feature action unlocks its badge only the first time; any other
                // non-SAVE_DROP action unlocks nothing.
                GamificationAction.USE_COOKBOOK_TIMER -> {
                    if (!newStateAfterXp.unlockedBadgeIds.contains(BadgeType.MASTER_CHEF.id)) {
                        dataStore.unlockBadge(BadgeType.MASTER_CHEF.id, BadgeType.MASTER_CHEF.xpReward)
                        awardedBadge = BadgeType.MASTER_CHEF
                    }
                }
                GamificationAction.READ_ARTICLE -> {
                    if (!newStateAfterXp.unlockedBadgeIds.contains(BadgeType.BOOKWORM.id)) {
                        dataStore.unlockBadge(BadgeType.BOOKWORM.id, BadgeType.BOOKWORM.xpReward)
                        awardedBadge = BadgeType.BOOKWORM
                    }
                }
                GamificationAction.CUSTOMIZE_THEME -> {
                    if (!newStateAfterXp.unlockedBadgeIds.contains(BadgeType.THEME_EXPLORER.id)) {
                        dataStore.unlockBadge(BadgeType.THEME_EXPLORER.id, BadgeType.THEME_EXPLORER.xpReward)
                        awardedBadge = BadgeType.THEME_EXPLORER
                    }
                }
                GamificationAction.CREATE_LOCKER -> {
                    if (!newStateAfterXp.unlockedBadgeIds.contains(BadgeType.ORGANIZER.id)) {
                        dataStore.unlockBadge(BadgeType.ORGANIZER.id, BadgeType.ORGANIZER.xpReward)
                        awardedBadge = BadgeType.ORGANIZER
                    }
                }
                GamificationAction.CLOUD_SYNC_BACKUP -> {
                    if (!newStateAfterXp.unlockedBadgeIds.contains(BadgeType.CLOUD_SAVED.id)) {
                        dataStore.unlockBadge(BadgeType.CLOUD_SAVED.id, BadgeType.CLOUD_SAVED.xpReward)
                        awardedBadge = BadgeType.CLOUD_SAVED
                    }
                }
                else -> {}
            }
        }

        // Check if leveled up using the final state
        val finalState = dataStore.stateFlow.first()
        val newLevel = finalState.userLevel.levelNumber
        // True for any rise, including a jump of several levels; currentLevel carries the
        // actual level.
        val hasLeveledUp = newLevel > oldLevel

        // xpGained leaves out badge xpReward amounts, even though currentLevel includes them.
        return ActionResult(
            xpGained = totalGainedXp,
            newlyUnlockedBadge = awardedBadge,
            didLevelUp = hasLeveledUp,
            currentLevel = newLevel
        )
    }
}
