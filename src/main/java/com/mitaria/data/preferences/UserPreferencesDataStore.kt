/*
 * Persists the app's user settings in a Preferences DataStore file and exposes them as a stream of
 * AppSettings. Reads go through appSettingsFlow, which turns read I/O failures into empty
 * preferences and fills a default for every missing or unparseable value. Writes go through
 * suspend setters, each changing one key in its own edit transaction. saveAccountCredentials is
 * the exception: it writes all account fields together in one edit. Enum settings are stored by
 * constant name and parsed back on read, and every call shares the one DataStore instance bound to
 * the context.
 */
package com.mitaria.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.mitaria.ui.theme.ThemeColorSeed
import com.mitaria.ui.theme.ThemeMode
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The settings store, kept apart from the gamification store's file.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "mitaria_settings")

/**
 * Every read and write goes through this helper, so all of them use the single delegate-held
 * DataStore for this file name; DataStore expects only one active instance per file.
 */
private fun getDataStore(context: Context): DataStore<Preferences> = context.settingsDataStore

class UserPreferencesDataStore(private val context: Context) {

    /**
     * The name strings are the on-disk identities of the settings. Renaming one leaves the value
     * stored under the old name unread, so that setting silently falls back to its default.
     */
    private object PreferencesKeys {
        val SILENT_SAVE = booleanPreferencesKey("silent_background_save")
        val THEME_MODE = stringPreferencesKey("theme_mode_v2")
        val THEME_COLOR_SEED = stringPreferencesKey("theme_color_seed_v2")
        val HAPTICS = booleanPreferencesKey("enable_haptics")
        val AUTO_TAG = booleanPreferencesKey("auto_tag_source")
        val FONT_SIZE = intPreferencesKey("reader_font_size_sp")
        val SYNC_URL = stringPreferencesKey("sync_server_url")
        val SYNC_USER = stringPreferencesKey("sync_username")
        val SYNC_PIN = stringPreferencesKey("sync_pin")
        val SYNC_AVATAR = stringPreferencesKey("sync_avatar")
        val SYNC_EMAIL = stringPreferencesKey("sync_email")
        val SYNC_PHONE = stringPreferencesKey("sync_phone")
        val CUSTOM_AVATAR_URI = stringPreferencesKey("custom_avatar_uri")
        val IS_REGISTERED = booleanPreferencesKey("is_account_registered")
    }

    /**
     * Each collector reads the file and then receives a fresh AppSettings after every successful
     * edit made through this store.
     */
    val appSettingsFlow: Flow<AppSettings> = getDataStore(context).data
        .catch { exception ->
            if (exception is IOException) {
                // Emitting empty preferences on a read IOException lets every field below take its
                // default instead of failing the collector.
                emit(emptyPreferences())
            } else {
                // Exceptions other than I/O ones are rethrown so collectors still see them.
                throw exception
            }
        }
        .map { preferences ->
            val modeStr = preferences[PreferencesKeys.THEME_MODE]
            val colorSeedStr = preferences[PreferencesKeys.THEME_COLOR_SEED]
            
            // valueOf throws for a name that is not a current constant, such as a stored name
            // whose constant no longer exists. The catch maps that case to SYSTEM, the same result
            // as an unset key.
            val themeMode = try {
                if (modeStr != null) ThemeMode.valueOf(modeStr) else ThemeMode.SYSTEM
            } catch (e: Exception) {
                ThemeMode.SYSTEM
            }

            // Same fallback as the theme mode: a missing or unknown stored name yields
            // EMERALD_GREEN.
            val colorSeed = try {
                if (colorSeedStr != null) ThemeColorSeed.valueOf(colorSeedStr) else ThemeColorSeed.EMERALD_GREEN
            } catch (e: Exception) {
                ThemeColorSeed.EMERALD_GREEN
            }

            // Applies only while no URL has been stored; a value written by setSyncServerUrl
            // replaces it.
            val defaultSyncUrl = "https://sync-server.example/api/sync.php"

            // Defaults for absent keys are silent save and registration off, haptics and
            // auto-tagging on, font size 16 sp, empty strings for the sync credentials, and a
            // fixed avatar string. customAvatarUri stays null when unset.
            AppSettings(
                silentBackgroundSave = preferences[PreferencesKeys.SILENT_SAVE] ?: false,
                themeMode = themeMode,
                themeColorSeed = colorSeed,
                enableHaptics = preferences[PreferencesKeys.HAPTICS] ?: true,
                autoTagSource = preferences[PreferencesKeys.AUTO_TAG] ?: true,
                readerFontSizeSp = preferences[PreferencesKeys.FONT_SIZE] ?: 16,
                syncServerUrl = preferences[PreferencesKeys.SYNC_URL] ?: defaultSyncUrl,
                syncUsername = preferences[PreferencesKeys.SYNC_USER] ?: "",
                syncPin = preferences[PreferencesKeys.SYNC_PIN] ?: "",
                syncAvatar = preferences[PreferencesKeys.SYNC_AVATAR] ?: "👑",
                syncEmail = preferences[PreferencesKeys.SYNC_EMAIL] ?: "",
                syncPhone = preferences[PreferencesKeys.SYNC_PHONE] ?: "",
                customAvatarUri = preferences[PreferencesKeys.CUSTOM_AVATAR_URI],
                isAccountRegistered = preferences[PreferencesKeys.IS_REGISTERED] ?: false
            )
        }

    suspend fun setSilentBackgroundSave(enabled: Boolean) {
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.SILENT_SAVE] = enabled
        }
    }

    /**
     * Stores the constant's name, which the flow turns back into a ThemeMode with valueOf.
     */
    suspend fun setThemeMode(mode: ThemeMode) {
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.THEME_MODE] = mode.name
        }
    }

    suspend fun setThemeColorSeed(seed: ThemeColorSeed) {
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.THEME_COLOR_SEED] = seed.name
        }
    }

    suspend fun setEnableHaptics(enabled: Boolean) {
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.HAPTICS] = enabled
        }
    }

    suspend fun setAutoTagSource(enabled: Boolean) {
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.AUTO_TAG] = enabled
        }
    }

    /**
     * No range check is done here; any Int is stored and returned unchanged by the flow.
     */
    suspend fun setReaderFontSize(sizeSp: Int) {
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.FONT_SIZE] = sizeSp
        }
    }

    suspend fun setSyncServerUrl(url: String) {
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.SYNC_URL] = url
        }
    }

    suspend fun saveAccountCredentials(
        username: String,
        pin: String,
        avatar: String,
        email: String,
        phone: String,
        customAvatarUri: String?,
        isRegistered: Boolean
    ) {
        // Because every field is written in a single edit, collectors see either the whole
        // previous account set or the whole new one, never a mix.
        getDataStore(context).edit { prefs ->
            prefs[PreferencesKeys.SYNC_USER] = username
            prefs[PreferencesKeys.SYNC_PIN] = pin
            prefs[PreferencesKeys.SYNC_AVATAR] = avatar
            prefs[PreferencesKeys.SYNC_EMAIL] = email
            prefs[PreferencesKeys.SYNC_PHONE] = phone
            if (customAvatarUri != null) {
                prefs[PreferencesKeys.CUSTOM_AVATAR_URI] = customAvatarUri
            } else {
                // A null argument removes the key, so the flow reports null instead of a
                // previously saved URI.
                prefs.remove(PreferencesKeys.CUSTOM_AVATAR_URI)
            }
            prefs[PreferencesKeys.IS_REGISTERED] = isRegistered
        }
    }
}
