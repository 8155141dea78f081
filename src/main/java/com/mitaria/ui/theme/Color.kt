/*
 * Defines fixed per-platform accent colours and six pairs of Material 3 colour schemes (Emerald,
 * Cyan, Sunset, Violet, Rose, Ocean) as read-only top-level values, built once when the file is
 * first loaded. Every Color takes a 32-bit ARGB hex literal whose top byte is alpha, so 0xFF means
 * opaque and smaller values are translucent. Each dark scheme is built with darkColorScheme and
 * each light one with lightColorScheme. Any role a call leaves out keeps that builder's default
 * argument, so it does not follow the palette's hue. Nothing here chooses between schemes or links
 * one value to another; every shared value is typed out again by hand.
 */
package com.mitaria.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

// Platform Colors
val TikTokColor = Color(0xFF00F2FE)
/**
 * The platform colours are all opaque and are separate from the schemes. TikTokColor above has the
 * same value as the Cyan dark primary, 0xFF00F2FE, but the two are separate literals, so changing
 * one leaves the other as it was.
 */
val XTwitterColor = Color(0xFFE2E8F0)
val InstagramColor = Color(0xFFE1306C)
val YouTubeColor = Color(0xFFFF0000)
val RedditColor = Color(0xFFFF4500)
val ChromeColor = Color(0xFF4285F4)
val PinterestColor = Color(0xFFE60023)
/**
 * Opaque pure white, so it differs from every other colour in this group by having no hue.
 */
val GitHubColor = Color(0xFFFFFFFF)
val RecipeColor = Color(0xFFF97316)

// ==================== EMERALD THEMES ====================

val EmeraldDarkColorScheme = darkColorScheme(
    primary = Color(0xFF00FF87),
    onPrimary = Color(0xFF00391A),
    primaryContainer = Color(0xFF005328),
    onPrimaryContainer = Color(0xFF6CFFA2),
    secondary = Color(0xFF6EE7B7),
    onSecondary = Color(0xFF003824),
    secondaryContainer = Color(0xFF0F5138),
    onSecondaryContainer = Color(0xFF8CF5C9),
    tertiary = Color(0xFF34D399),
    onTertiary = Color(0xFF003823),
    tertiaryContainer = Color(0xFF005235),
    onTertiaryContainer = Color(0xFF6BFFB8),
    background = Color(0xFF091118),
    onBackground = Color(0xFFE0ECE4),
    surface = Color(0xFF0D171F),
    onSurface = Color(0xFFE0ECE4),
    surfaceVariant = Color(0xFF15222E),
    onSurfaceVariant = Color(0xFF94A3B8),
    surfaceContainer = Color(0xFF131F2A),
    surfaceContainerHigh = Color(0xFF1A2A38),
    surfaceContainerHighest = Color(0xFF223546),
    outline = Color(0x4000FF87),
    outlineVariant = Color(0x2000FF87),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005)
)

/**
 * Emerald light passes every role its dark counterpart passes, including tertiary,
 * surfaceContainerHigh, surfaceContainerHighest, outline, outlineVariant, error and onError; none
 * of the five other light schemes pass those roles. Its outlines are opaque greys. The dark
 * Emerald outlines are instead the primary's RGB at reduced alpha, 0x40 (64/255, about 25%) and
 * 0x20 (32/255, about 12.5%).
 */
val EmeraldLightColorScheme = lightColorScheme(
    primary = Color(0xFF008744),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF6CFFA2),
    onPrimaryContainer = Color(0xFF00210C),
    secondary = Color(0xFF0F6D4A),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFA5F4D0),
    onSecondaryContainer = Color(0xFF002113),
    tertiary = Color(0xFF006C46),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFF87F8BE),
    onTertiaryContainer = Color(0xFF002112),
    background = Color(0xFFF6FBF6),
    onBackground = Color(0xFF151D18),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF151D18),
    surfaceVariant = Color(0xFFE1ECE4),
    onSurfaceVariant = Color(0xFF404943),
    surfaceContainer = Color(0xFFF0F6F1),
    surfaceContainerHigh = Color(0xFFE8EFE9),
    surfaceContainerHighest = Color(0xFFE0E8E2),
    outline = Color(0xFF707A72),
    outlineVariant = Color(0xFFC0CCC3),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF)
)

// ==================== CYAN THEMES ====================

val CyanDarkColorScheme = darkColorScheme(
    primary = Color(0xFF00F2FE),
    onPrimary = Color(0xFF00363A),
    primaryContainer = Color(0xFF004F55),
    onPrimaryContainer = Color(0xFF73F6FF),
    secondary = Color(0xFF4DD8E6),
    onSecondary = Color(0xFF00363A),
    secondaryContainer = Color(0xFF004F54),
    onSecondaryContainer = Color(0xFF70F5FF),
    background = Color(0xFF091217),
    onBackground = Color(0xFFDEEBF2),
    surface = Color(0xFF0D181F),
    onSurface = Color(0xFFDEEBF2),
    surfaceVariant = Color(0xFF15242E),
    onSurfaceVariant = Color(0xFF90A1AD),
    surfaceContainer = Color(0xFF132029),
    surfaceContainerHigh = Color(0xFF1A2A36),
    outline = Color(0x4000F2FE),
    outlineVariant = Color(0x2000F2FE)
)

/**
 * Cyan light passes 15 roles, and the other four light schemes below pass the same 15. Tertiary
 * roles, surfaceContainerHigh and above, outline, outlineVariant and error therefore come from
 * lightColorScheme's defaults. Cyan dark above passes 18 roles but no tertiary or error ones, so
 * those also fall back to darkColorScheme's defaults.
 */
val CyanLightColorScheme = lightColorScheme(
    primary = Color(0xFF00686F),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF73F6FF),
    onPrimaryContainer = Color(0xFF002022),
    secondary = Color(0xFF006970),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFF8AF2FB),
    onSecondaryContainer = Color(0xFF002022),
    background = Color(0xFFF4FAFC),
    onBackground = Color(0xFF131D21),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF131D21),
    surfaceVariant = Color(0xFFDBE7EC),
    onSurfaceVariant = Color(0xFF3F494D),
    surfaceContainer = Color(0xFFEDF4F7)
)

// ==================== SUNSET THEMES ====================

val SunsetDarkColorScheme = darkColorScheme(
    primary = Color(0xFFFFB596),
    onPrimary = Color(0xFF561F00),
    primaryContainer = Color(0xFF793100),
    onPrimaryContainer = Color(0xFFFFDBCF),
    secondary = Color(0xFFE7BDB0),
    onSecondary = Color(0xFF442A21),
    secondaryContainer = Color(0xFF5D4036),
    onSecondaryContainer = Color(0xFFFFDBCF),
    background = Color(0xFF181210),
    onBackground = Color(0xFFEDE0DC),
    surface = Color(0xFF1E1715),
    onSurface = Color(0xFFEDE0DC),
    surfaceVariant = Color(0xFF2C221F),
    onSurfaceVariant = Color(0xFFA89A94),
    surfaceContainer = Color(0xFF251C19),
    surfaceContainerHigh = Color(0xFF302521),
    outline = Color(0x40FFB596),
    outlineVariant = Color(0x20FFB596)
)

/**
 * In each dark scheme, outline and outlineVariant repeat the primary's RGB at alpha 0x40 and 0x20;
 * for Sunset dark that is 0x40FFB596 and 0x20FFB596 from primary 0xFFFFB596. They are not derived
 * from the primary, so a new dark primary needs both outline literals edited to match. Here in
 * Sunset light, primaryContainer and secondaryContainer share the value 0xFFFFDBCF.
 */
val SunsetLightColorScheme = lightColorScheme(
    primary = Color(0xFF9E430A),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFFFDBCF),
    onPrimaryContainer = Color(0xFF371000),
    secondary = Color(0xFF77574B),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFFFDBCF),
    onSecondaryContainer = Color(0xFF2C160D),
    background = Color(0xFFFCF8F6),
    onBackground = Color(0xFF201A18),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF201A18),
    surfaceVariant = Color(0xFFF5DED6),
    onSurfaceVariant = Color(0xFF53433D),
    surfaceContainer = Color(0xFFF7EFEA)
)

// ==================== VIOLET THEMES (Purple) ====================

val VioletDarkColorScheme = darkColorScheme(
    primary = Color(0xFFD0BCFF),
    onPrimary = Color(0xFF381E72),
    primaryContainer = Color(0xFF4F378B),
    onPrimaryContainer = Color(0xFFEADDFF),
    secondary = Color(0xFFCCC2DC),
    onSecondary = Color(0xFF332D41),
    secondaryContainer = Color(0xFF4A4458),
    onSecondaryContainer = Color(0xFFE8DEF8),
    background = Color(0xFF141218),
    onBackground = Color(0xFFE6E1E5),
    surface = Color(0xFF1C1922),
    onSurface = Color(0xFFE6E1E5),
    surfaceVariant = Color(0xFF2A2633),
    onSurfaceVariant = Color(0xFFA39DAA),
    surfaceContainer = Color(0xFF231F2C),
    surfaceContainerHigh = Color(0xFF2E293A),
    outline = Color(0x40D0BCFF),
    outlineVariant = Color(0x20D0BCFF)
)

/**
 * The light primaryContainer 0xFFEADDFF equals Violet dark's onPrimaryContainer, and the light
 * secondaryContainer 0xFFE8DEF8 equals its onSecondaryContainer. Both pairs are copied literals,
 * so changing one side leaves the other as it was.
 */
val VioletLightColorScheme = lightColorScheme(
    primary = Color(0xFF6750A4),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFEADDFF),
    onPrimaryContainer = Color(0xFF21005D),
    secondary = Color(0xFF625B71),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFE8DEF8),
    onSecondaryContainer = Color(0xFF1D192B),
    background = Color(0xFFFAF7FD),
    onBackground = Color(0xFF1D1B20),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF1D1B20),
    surfaceVariant = Color(0xFFE7E0EC),
    onSurfaceVariant = Color(0xFF49454F),
    surfaceContainer = Color(0xFFF3EDF7)
)

// ==================== ROSE THEMES (Pink) ====================

val RoseDarkColorScheme = darkColorScheme(
    primary = Color(0xFFFFB1C8),
    onPrimary = Color(0xFF5E1133),
    primaryContainer = Color(0xFF7B294A),
    onPrimaryContainer = Color(0xFFFFD9E2),
    secondary = Color(0xFFE5BDC8),
    onSecondary = Color(0xFF432932),
    secondaryContainer = Color(0xFF5C3F49),
    onSecondaryContainer = Color(0xFFFFD9E2),
    background = Color(0xFF181114),
    onBackground = Color(0xFFEDE0E3),
    surface = Color(0xFF1F161A),
    onSurface = Color(0xFFEDE0E3),
    surfaceVariant = Color(0xFF2D2026),
    onSurfaceVariant = Color(0xFFA6979C),
    surfaceContainer = Color(0xFF261B20),
    surfaceContainerHigh = Color(0xFF32232A),
    outline = Color(0x40FFB1C8),
    outlineVariant = Color(0x20FFB1C8)
)

/**
 * As in Sunset light, primaryContainer and secondaryContainer share one value, 0xFFFFD9E2, which
 * is also both on-container colours in Rose dark. All four places must be edited to move that
 * tint.
 */
val RoseLightColorScheme = lightColorScheme(
    primary = Color(0xFF984062),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFFFD9E2),
    onPrimaryContainer = Color(0xFF3E001D),
    secondary = Color(0xFF74565F),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFFFD9E2),
    onSecondaryContainer = Color(0xFF2B151C),
    background = Color(0xFFFCF7F8),
    onBackground = Color(0xFF201A1C),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF201A1C),
    surfaceVariant = Color(0xFFF2DDE1),
    onSurfaceVariant = Color(0xFF514347),
    surfaceContainer = Color(0xFFF7ECEF)
)

// ==================== OCEAN THEMES ====================

val OceanDarkColorScheme = darkColorScheme(
    primary = Color(0xFF99CBFF),
    onPrimary = Color(0xFF003355),
    primaryContainer = Color(0xFF004A78),
    onPrimaryContainer = Color(0xFFCFE5FF),
    secondary = Color(0xFFB9C8DA),
    onSecondary = Color(0xFF243240),
    secondaryContainer = Color(0xFF3A4857),
    onSecondaryContainer = Color(0xFFD5E4F7),
    background = Color(0xFF101418),
    onBackground = Color(0xFFE1E2E8),
    surface = Color(0xFF161B21),
    onSurface = Color(0xFFE1E2E8),
    surfaceVariant = Color(0xFF212831),
    onSurfaceVariant = Color(0xFF919CA8),
    surfaceContainer = Color(0xFF1B222A),
    surfaceContainerHigh = Color(0xFF252E38),
    outline = Color(0x4099CBFF),
    outlineVariant = Color(0x2099CBFF)
)

/**
 * The light primaryContainer 0xFFCFE5FF and secondaryContainer 0xFFD5E4F7 repeat Ocean dark's
 * onPrimaryContainer and onSecondaryContainer. The background 0xFFF7F9FC sits behind a pure white
 * surface, as in the other light schemes.
 */
val OceanLightColorScheme = lightColorScheme(
    primary = Color(0xFF00639B),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFCFE5FF),
    onPrimaryContainer = Color(0xFF001D33),
    secondary = Color(0xFF51606F),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFD5E4F7),
    onSecondaryContainer = Color(0xFF0E1D2A),
    background = Color(0xFFF7F9FC),
    onBackground = Color(0xFF191C20),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF191C20),
    surfaceVariant = Color(0xFFDEE3EB),
    onSurfaceVariant = Color(0xFF42474E),
    surfaceContainer = Color(0xFFEEF1F7)
)
