/*
 * Hosts the app's Compose UI: it enables edge-to-edge drawing, reads theme mode and color seed
 * from the preferences flow, and wraps the navigation host in the theme built from them.
 */
package com.mitaria

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.ui.theme.ThemeColorSeed
import com.mitaria.ui.theme.MitaRiaTheme
import com.mitaria.ui.theme.ThemeMode

class MainActivity : ComponentActivity() {

    // Observe theme settings from DataStore
    private val userPrefs by lazy { UserPreferencesDataStore(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // Each emission from the settings flow recomposes this block, so a theme change saved
            // to preferences restyles the whole tree without recreating the activity.
            val settings by userPrefs.appSettingsFlow.collectAsState(initial = null)

            // Resolve theme — fall back to defaults until settings are loaded
            val themeMode = settings?.themeMode ?: ThemeMode.SYSTEM
            val themeColor = settings?.themeColorSeed ?: ThemeColorSeed.EMERALD_GREEN

            MitaRiaTheme(
                themeMode = themeMode,
                themeColorSeed = themeColor
            ) {
                MitaRiaNavHost()
            }
        }
    }
}
