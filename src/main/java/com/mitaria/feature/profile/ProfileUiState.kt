/*
 * Holds the profile screen's state as one immutable value, and every field has a default, so
 * ProfileUiState() alone gives an idle screen with an empty leaderboard.
 */
package com.mitaria.feature.profile

import com.mitaria.data.preferences.AppSettings
import com.mitaria.data.remote.LeaderboardEntry
import com.mitaria.domain.model.UserGamificationState

/**
 * Syncing and leaderboard loading use separate flags, and syncMessage and recentXpGain stay null
 * until set.
 */
data class ProfileUiState(
    val gamificationState: UserGamificationState = UserGamificationState(),
    val appSettings: AppSettings = AppSettings(),
    val leaderboard: List<LeaderboardEntry> = emptyList(),
    val isSyncing: Boolean = false,
    val isLoadingLeaderboard: Boolean = false,
    val syncMessage: String? = null,
    val isSyncSuccess: Boolean = false,
    val recentXpGain: Int? = null,
    val showEditProfileDialog: Boolean = false,
    val showForgotPasswordDialog: Boolean = false
)
