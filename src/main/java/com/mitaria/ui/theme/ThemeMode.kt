package com.mitaria.ui.theme

/**
 * Stored by constant name in the settings; SYSTEM follows the device's dark mode.
 */
enum class ThemeMode(val displayName: String) {
    SYSTEM("System"),
    LIGHT("Hell"),
    DARK("Dunkel")
}
