/*
 * Carries the outcome of a user action: XP gained, an optional new badge, and level status.
 */
package com.mitaria.domain.usecase

import com.mitaria.domain.model.BadgeType

data class ActionResult(
    val xpGained: Int,
    val newlyUnlockedBadge: BadgeType? = null,
    val didLevelUp: Boolean = false,
    val currentLevel: Int = 1
)
