/*
 * Immutable snapshot of XP, streak, last active day, badges and drop count; `userLevel` is
 * recomputed from `totalXp` on every read.
 */
package com.mitaria.domain.model

data class UserGamificationState(
    val totalXp: Int = 0,
    val streakDays: Int = 1,
    val lastActiveEpochDay: Long = 0L,
    val unlockedBadgeIds: Set<String> = emptySet(),
    val totalDropsCount: Int = 0
) {
    val userLevel: UserLevel
        get() = UserLevel.calculate(totalXp)
}
