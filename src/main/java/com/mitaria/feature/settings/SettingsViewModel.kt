/*
 * Backs a settings screen with one SettingsUiState, which two collectors started in init keep in
 * step with the stored app settings and the number of active catches. Setters only write to the
 * preferences store; new values return to the state through the settings flow. Theme changes also
 * record a gamification action after the write. Export, import and cache clearing report back
 * through callbacks.
 */
package com.mitaria.feature.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import coil.imageLoader
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.ui.theme.ThemeColorSeed
import com.mitaria.ui.theme.ThemeMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val userPrefs = UserPreferencesDataStore(application)
    private val db = MitaRiaDatabase.getInstance(application)
    private val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())
    private val gamificationEngine = GamificationEngine(application)

    /**
     * Holds SettingsUiState defaults until the first emissions arrive.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            userPrefs.appSettingsFlow.collect { settings ->
                _uiState.update { it.copy(appSettings = settings) }
            }
        }
        // Collecting a flow suspends until it ends, so each collector needs its own launch; a
        // single coroutine would never reach this second collect.
        viewModelScope.launch {
            // Only the list size is kept. For example, three active catches give totalCatchesCount
            // = 3.
            catchRepository.getAllActiveCatches().collect { catches ->
                _uiState.update { it.copy(totalCatchesCount = catches.size) }
            }
        }
    }

    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            userPrefs.setThemeMode(mode)
            // Recorded only after the preference write returns, so a write that throws records
            // nothing.
            gamificationEngine.recordAction(GamificationAction.CUSTOMIZE_THEME)
        }
    }

    fun setThemeColorSeed(seed: ThemeColorSeed) {
        viewModelScope.launch {
            userPrefs.setThemeColorSeed(seed)
            gamificationEngine.recordAction(GamificationAction.CUSTOMIZE_THEME)
        }
    }

    fun toggleSilentBackgroundSave(enabled: Boolean) {
        viewModelScope.launch { userPrefs.setSilentBackgroundSave(enabled) }
    }

    fun toggleHaptics(enabled: Boolean) {
        viewModelScope.launch { userPrefs.setEnableHaptics(enabled) }
    }

    fun toggleAutoTagSource(enabled: Boolean) {
        viewModelScope.launch { userPrefs.setAutoTagSource(enabled) }
    }

    /**
     * The JSON is kept in uiState as well as passed to the callback.
     */
    fun exportBackup(onExportReady: (String) -> Unit) {
        viewModelScope.launch {
            val json = catchRepository.exportBackupJson()
            // State is set before the callback, so observers already see isExportSuccess when
            // onExportReady fires.
            _uiState.update { it.copy(backupJson = json, isExportSuccess = true) }
            onExportReady(json)
        }
    }

    fun setSyncServerUrl(url: String) {
        viewModelScope.launch { userPrefs.setSyncServerUrl(url) }
    }

    fun importBackup(json: String, onDone: (Boolean) -> Unit) {
        // The repository's Boolean goes straight to onDone, and uiState is left unchanged.
        viewModelScope.launch { onDone(catchRepository.importBackupJson(json)) }
    }

    fun clearCache(onCleared: () -> Unit) {
        viewModelScope.launch {
            // The app-wide Coil loader that MitaRiaApp builds; its disk cache is cleared off the main thread.
            val imageLoader = getApplication<Application>().imageLoader
            // Either cache may be null, and ?. then skips it.
            imageLoader.memoryCache?.clear()
            withContext(Dispatchers.IO) { imageLoader.diskCache?.clear() }
            // Runs after the disk clear finishes, back on viewModelScope's main-thread context.
            onCleared()
        }
    }
}
