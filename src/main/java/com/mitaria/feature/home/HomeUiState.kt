/*
 * Immutable snapshot of the home screen: catches, lockers, locker selection, search text, layout
 * mode, inbox count and quick-drop fields.
 */
package com.mitaria.feature.home

import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.Locker

/**
 * Defaults start with empty lists, no selected locker, empty search and URL, grid layout and
 * quick-drop closed.
 */
data class HomeUiState(
    val catches: List<CatchItem> = emptyList(),
    val lockers: List<Locker> = emptyList(),
    val selectedLockerId: Long? = null,
    val searchQuery: String = "",
    val isGridView: Boolean = true,
    val inboxCount: Int = 0,
    val isQuickDropOpen: Boolean = false,
    val quickDropUrl: String = "",
    val isSavingQuickDrop: Boolean = false,
)
