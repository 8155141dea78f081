/*
 * Wraps content in MaterialTheme, taking the dark or the light ColorScheme of the given seed once
 * the theme mode has been resolved to a dark flag.
 */
package com.mitaria.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun MitaRiaTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    themeColorSeed: ThemeColorSeed = ThemeColorSeed.EMERALD_GREEN,
    content: @Composable () -> Unit
) {
    // Only SYSTEM depends on the device setting; LIGHT and DARK fix the result.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(
        colorScheme = if (dark) themeColorSeed.darkScheme else themeColorSeed.lightScheme,
        content = content
    )
}
