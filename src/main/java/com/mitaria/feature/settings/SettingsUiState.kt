/*
 * Immutable settings-screen state whose defaults are default settings, zero catches, no backup
 * JSON and no successful export.
 */
package com.mitaria.feature.settings

import com.mitaria.data.preferences.AppSettings

data class SettingsUiState(
    val appSettings: AppSettings = AppSettings(),
    val totalCatchesCount: Int = 0,
    val backupJson: String? = null,
    val isExportSuccess: Boolean = false,
)
