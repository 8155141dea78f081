/*
 * Inbox screen snapshot: catches, lockers to assign, the item whose locker dialog is open, and a
 * loading flag.
 */
package com.mitaria.feature.inbox

import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.Locker

data class InboxUiState(
    val items: List<CatchItem> = emptyList(),
    val availableLockers: List<Locker> = emptyList(),
    val selectedLockerDialogItem: CatchItem? = null,
    val isLoading: Boolean = false
)
