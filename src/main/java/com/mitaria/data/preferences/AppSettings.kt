/*
 * Holds the app's user preferences as one immutable value with a default for every field, so a
 * settings object can be built with no arguments and changed field by field through copy.
 */
package com.mitaria.data.preferences

import com.mitaria.ui.theme.ThemeColorSeed
import com.mitaria.ui.theme.ThemeMode

/**
 * Credential fields start empty, and isAccountRegistered starts false.
 */
data class AppSettings(
    val silentBackgroundSave: Boolean = false,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val themeColorSeed: ThemeColorSeed = ThemeColorSeed.EMERALD_GREEN,
    val enableHaptics: Boolean = true,
    val autoTagSource: Boolean = true,
    // Font size of the reader view, in sp
    val readerFontSizeSp: Int = 16,

    // Server & Account Credentials
    val syncServerUrl: String = "https://app.example/api/sync.php",
    val syncUsername: String = "",
    val syncPin: String = "",
    val syncAvatar: String = "👑",
    val syncEmail: String = "",
    val syncPhone: String = "",
    val customAvatarUri: String? = null,
    val isAccountRegistered: Boolean = false
)
