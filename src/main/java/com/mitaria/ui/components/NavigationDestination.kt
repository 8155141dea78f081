/*
 * Defines the bottom bar's tabs as enum entries, each pairing a nullable string resource id with a
 * plain-text label and a filled Material icon. Anything that resolves a tab's text must handle a
 * null labelRes, and reordering the entries changes the order in which entries and ordinals are
 * seen by every caller.
 */
package com.mitaria.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RestaurantMenu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import com.mitaria.R

/**
 * Tabs of the bottom bar, in display order. PROFILE has no string resource, so it carries its label.
 */
enum class NavigationDestination(val labelRes: Int?, val label: String, val icon: ImageVector) {
    HOME(R.string.nav_home, "Home", Icons.Filled.Home),
    INBOX(R.string.nav_inbox, "Inbox", Icons.Filled.Inbox),
    COOKBOOK(R.string.nav_cookbook, "Rezepte", Icons.Filled.RestaurantMenu),
    LOCKERS(R.string.nav_lockers, "Lockers", Icons.Filled.Lock),
    PROFILE(null, "Profil", Icons.Filled.Person),
    SETTINGS(R.string.nav_settings, "Setup", Icons.Filled.Settings)
}
