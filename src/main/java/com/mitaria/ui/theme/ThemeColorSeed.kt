/*
 * Lists the selectable theme colors, each bundling a display name, a swatch color for previews,
 * and a light and a dark ColorScheme, of which MitaRiaTheme uses one. Renaming a constant changes
 * the name it is stored under, so older stored values stop matching it.
 */
package com.mitaria.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/**
 * One seed per scheme pair in Color.kt; stored by constant name in the settings.
 */
enum class ThemeColorSeed(
    val displayName: String,
    val previewColor: Color,
    val lightScheme: ColorScheme,
    val darkScheme: ColorScheme
) {
    EMERALD_GREEN("Smaragd", Color(0xFF00FF87), EmeraldLightColorScheme, EmeraldDarkColorScheme),
    CYAN_NEON("Cyan", Color(0xFF00F2FE), CyanLightColorScheme, CyanDarkColorScheme),
    SUNSET_ORANGE("Sonnenuntergang", Color(0xFFFFB596), SunsetLightColorScheme, SunsetDarkColorScheme),
    VIOLET_PURPLE("Violett", Color(0xFFD0BCFF), VioletLightColorScheme, VioletDarkColorScheme),
    ROSE_PINK("Rosé", Color(0xFFFFB1C8), RoseLightColorScheme, RoseDarkColorScheme),
    OCEAN_BLUE("Ozean", Color(0xFF99CBFF), OceanLightColorScheme, OceanDarkColorScheme)
}
