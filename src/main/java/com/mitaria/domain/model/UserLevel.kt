/*
 * Derives a level number, title and in-level progress from a total XP count. calculate raises the
 * level while the total reaches 40 times the square of the current level, then stores that level's
 * lower and upper XP bounds. progressFloat turns those bounds into a fraction of the current
 * level.
 */
package com.mitaria.domain.model

data class UserLevel(
    val levelNumber: Int,
    val title: String,
    val currentXp: Int,
    val xpForCurrentLevel: Int,
    val xpForNextLevel: Int
) {
    /**
     * Fortschritt im aktuellen Level als Float (0.0 bis 1.0)
     */
    val progressFloat: Float
        get() {
            val levelRange = xpForNextLevel - xpForCurrentLevel
            // A zero or negative range would divide by zero, so it reports full progress instead.
            if (levelRange <= 0) return 1.0f
            val currentProgress = currentXp - xpForCurrentLevel
            return (currentProgress.toFloat() / levelRange).coerceIn(0f, 1f)
        }

    companion object {
        /**
         * Berechnet das aktuelle Level basierend auf den Gesamt-XP.
         * Quadratische Skalierung: XP_req(n) = 40 * (n-1)^2
         */
        fun calculate(totalXp: Int): UserLevel {
            var level = 1
            while (true) {
                // Example: 200 XP passes 40 and 160 but stops at 360, giving level 3; negative
                // totals stay at level 1.
                val nextLevelXpRequirement = 40 * (level * level)
                if (totalXp >= nextLevelXpRequirement) {
                    level++
                } else {
                    break
                }
            }

            // Every level above 10 shares the final title.
            val title = when (level) {
                1 -> "Catch Novice"
                2 -> "Link Hunter"
                3 -> "Drop Collector"
                4 -> "Pocket Curator"
                5 -> "Locker Master"
                6 -> "Vault Keeper"
                7 -> "Data Architect"
                8 -> "Cyber Collector"
                9 -> "Locker Legend"
                10 -> "Digital Overlord"
                else -> "Cyber God"
            }

            // Both branches equal 40 times the square of the previous level, since that is 0 at
            // level 1.
            val xpForCurrent = if (level == 1) 0 else 40 * ((level - 1) * (level - 1))
            // With 200 XP at level 3, the bounds are 160 and 360, so progressFloat is 40 / 200 =
            // 0.2.
            val xpForNext = 40 * (level * level)

            return UserLevel(
                levelNumber = level,
                title = title,
                currentXp = totalXp,
                xpForCurrentLevel = xpForCurrent,
                xpForNextLevel = xpForNext
            )
        }
    }
}
