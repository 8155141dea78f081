/*
 * Immutable snapshot of the locker list plus the create dialog's open flag, typed name and chosen
 * color.
 */
package com.mitaria.feature.lockers

import com.mitaria.domain.model.Locker

data class LockersUiState(
    val lockers: List<Locker> = emptyList(),
    val isCreateDialogOpen: Boolean = false,
    val newLockerName: String = "",
    val selectedColorHex: String = "#00FF87",
)
