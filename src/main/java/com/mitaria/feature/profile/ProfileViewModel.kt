/*
 * Backs the profile screen with one ProfileUiState flow that the UI observes, and every change to
 * it goes through update. Two collectors started in init copy the gamification engine's state and
 * the stored app settings into that flow. The cloud actions then read the server URL, credentials
 * and XP figures back out of it. Each cloud action sets isSyncing before launching a coroutine
 * that calls CloudSyncClient, and its outcome sets syncMessage with isSyncSuccess. A successful
 * registration or profile update chains into uploadBackupToCloud, and a successful upload or
 * restore refreshes the leaderboard.
 */
package com.mitaria.feature.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.GamificationDataStore
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.data.remote.CloudSyncClient
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each of these collaborators is constructed here from the application context; only the
     * database comes from getInstance.
     */
    private val gamificationEngine = GamificationEngine(application)
    private val gamificationDataStore = GamificationDataStore(application)
    private val userPrefs = UserPreferencesDataStore(application)
    private val db = MitaRiaDatabase.getInstance(application)
    /**
     * The repository is built on the same database's catch and locker DAOs, and it is what the
     * backup exports and the restore imports.
     */
    private val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())
    private val cloudSyncClient = CloudSyncClient()

    /**
     * All writes go through update, which applies its lambda atomically, so the collectors and the
     * launched actions can change different fields without losing each other's changes.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime; each emission replaces only gamificationState,
            // which uploadBackupToCloud later reads for XP, streak, badges and level.
            gamificationEngine.stateFlow.collect { gState ->
                _uiState.update { it.copy(gamificationState = gState) }
            }
        }
        viewModelScope.launch {
            // The settings copied here supply syncServerUrl and the account fields that the
            // register, update, reset, upload and restore actions read from the state.
            userPrefs.appSettingsFlow.collect { settings ->
                _uiState.update { it.copy(appSettings = settings) }
            }
        }
        // loadLeaderboard reads the server URL from the stored settings, so this first fetch
        // waits for them.
        loadLeaderboard()
    }

    /**
     * recentXpGain is set only by a successful upload; clearing it here hides the XP toast.
     */
    fun dismissXpToast() {
        _uiState.update { it.copy(recentXpGain = null) }
    }

    fun setEditProfileDialogVisible(visible: Boolean) {
        _uiState.update { it.copy(showEditProfileDialog = visible) }
    }

    fun setForgotPasswordDialogVisible(visible: Boolean) {
        _uiState.update { it.copy(showForgotPasswordDialog = visible) }
    }

    fun loadLeaderboard() {
        // The loading flag is set synchronously, before the coroutine starts.
        _uiState.update { it.copy(isLoadingLeaderboard = true) }
        viewModelScope.launch {
            val serverUrl = userPrefs.appSettingsFlow.first().syncServerUrl
            val res = cloudSyncClient.fetchLeaderboard(serverUrl)
            // A failed fetch replaces any earlier list with an empty one instead of keeping it.
            _uiState.update {
                it.copy(
                    leaderboard = res.getOrElse { emptyList() },
                    isLoadingLeaderboard = false
                )
            }
        }
    }

    fun registerAccount(username: String, pin: String, avatar: String, email: String = "", phone: String = "", customAvatarUri: String? = null) {
        // The length is checked after trimming, the form that is sent.
        if (username.isBlank() || pin.trim().length < 4) {
            // isSyncSuccess is false on every validation or server error and true only on success
            // paths.
            _uiState.update { it.copy(syncMessage = "Nutzername und mind. 4-stellige PIN erforderlich!", isSyncSuccess = false) }
            return
        }
        // Unlike loadLeaderboard, this takes the URL from the state copy filled by the settings
        // collector.
        val serverUrl = _uiState.value.appSettings.syncServerUrl
        _uiState.update { it.copy(isSyncing = true, syncMessage = null) }
        viewModelScope.launch {
            // A null custom avatar is sent as an empty string.
            val result = cloudSyncClient.registerUser(serverUrl, username.trim(), pin.trim(), avatar, email.trim(), phone.trim(), customAvatarUri ?: "")
            if (result.isSuccess) {
                // Credentials are stored only after the server accepted the registration. isSyncing
                // is not reset here, because uploadBackupToCloud clears it once the first backup
                // finishes.
                userPrefs.saveAccountCredentials(username.trim(), pin.trim(), avatar, email.trim(), phone.trim(), customAvatarUri, true)
                // The upload reads the account from the state, so the saved credentials go in first.
                _uiState.update { it.copy(appSettings = userPrefs.appSettingsFlow.first()) }
                uploadBackupToCloud()
            } else {
                // If the failure carries no message, a fixed fallback text is shown.
                _uiState.update { 
                    it.copy(
                        isSyncing = false, 
                        syncMessage = result.exceptionOrNull()?.message ?: "Registrierung fehlgeschlagen",
                        isSyncSuccess = false
                    ) 
                }
            }
        }
    }

    /**
     * Authenticates with the stored username and PIN and sends newPin alongside them; no input
     * check runs here, and a blank newPin keeps the current PIN.
     */
    fun updateProfile(newPin: String, avatar: String, email: String, phone: String, customAvatarUri: String?) {
        val settings = _uiState.value.appSettings
        val serverUrl = settings.syncServerUrl
        _uiState.update { it.copy(isSyncing = true, syncMessage = null) }
        viewModelScope.launch {
            val res = cloudSyncClient.updateProfile(serverUrl, settings.syncUsername, settings.syncPin, newPin.trim(), avatar, email.trim(), phone.trim(), customAvatarUri ?: "")
            if (res.isSuccess) {
                // For example, newPin " 9876 " is stored as "9876", while "  " keeps
                // settings.syncPin.
                val pin = if (newPin.isNotBlank()) newPin.trim() else settings.syncPin
                // The username is never changed by this action, only re-saved.
                userPrefs.saveAccountCredentials(settings.syncUsername, pin, avatar, email.trim(), phone.trim(), customAvatarUri, true)
                // appSettings is reloaded from storage in this update so that uploadBackupToCloud,
                // which reads the state synchronously, sends the new PIN and contact data.
                _uiState.update {
                    it.copy(
                        isSyncing = false,
                        syncMessage = "Profil erfolgreich aktualisiert!",
                        isSyncSuccess = true,
                        showEditProfileDialog = false,
                        appSettings = userPrefs.appSettingsFlow.first()
                    )
                }
                // The upload sets isSyncing again and replaces this success message with its own
                // result.
                uploadBackupToCloud()
            } else {
                _uiState.update { 
                    it.copy(isSyncing = false, syncMessage = "Fehler: ${res.exceptionOrNull()?.message}", isSyncSuccess = false) 
                }
            }
        }
    }

    fun resetPassword(username: String, recoveryContact: String, newPin: String) {
        // Unlike restoreFromCloud, this requires the trimmed new PIN to have at least four
        // characters; for example, "12 " is rejected.
        if (username.isBlank() || recoveryContact.isBlank() || newPin.trim().length < 4) {
            _uiState.update { it.copy(syncMessage = "Bitte alle Felder ausfüllen (mind. 4 Zeichen PIN)!", isSyncSuccess = false) }
            return
        }
        val serverUrl = _uiState.value.appSettings.syncServerUrl
        _uiState.update { it.copy(isSyncing = true, syncMessage = null) }
        viewModelScope.launch {
            // No credentials are stored locally here, even on success.
            val res = cloudSyncClient.forgotPassword(serverUrl, username.trim(), recoveryContact.trim(), newPin.trim())
            if (res.isSuccess) {
                _uiState.update {
                    it.copy(
                        isSyncing = false,
                        syncMessage = "Passwort geändert! Bitte jetzt einloggen.",
                        isSyncSuccess = true,
                        showForgotPasswordDialog = false
                    )
                }
            } else {
                _uiState.update { 
                    it.copy(isSyncing = false, syncMessage = "Fehler: ${res.exceptionOrNull()?.message}", isSyncSuccess = false) 
                }
            }
        }
    }

    fun uploadBackupToCloud() {
        // Settings and gamification state are captured before launching, so the payload reflects
        // the state at call time.
        val settings = _uiState.value.appSettings
        val gState = _uiState.value.gamificationState
        val userLevel = gState.userLevel
        // Both credentials must be present because the server call authenticates with them; a
        // missing account stops here without setting isSyncing.
        if (settings.syncUsername.isBlank() || settings.syncPin.isBlank()) {
            _uiState.update { it.copy(syncMessage = "Bitte zuerst Account anlegen oder anmelden!", isSyncSuccess = false) }
            return
        }

        _uiState.update { it.copy(isSyncing = true, syncMessage = null) }
        viewModelScope.launch {
            try {
                // The export string is parsed into a JSONObject so db_data nests as an object, the
                // form restoreFromCloud reads back with optJSONObject; invalid JSON throws and
                // lands in the catch below.
                val dbBackup = catchRepository.exportBackupJson()
                val snapshot = JSONObject().apply {
                    put("db_data", JSONObject(dbBackup))
                    // The snapshot repeats XP, streak, drops and profile fields, but restore takes
                    // only db_data and the badge list from it and reads the numbers from the
                    // server's reply fields.
                    put("total_xp", gState.totalXp)
                    put("streak_days", gState.streakDays)
                    put("unlocked_badges", JSONArray(gState.unlockedBadgeIds.toList()))
                    put("total_drops", gState.totalDropsCount)
                    put("avatar", settings.syncAvatar)
                    put("email", settings.syncEmail)
                    put("phone", settings.syncPhone)
                    put("custom_avatar_uri", settings.customAvatarUri ?: "")
                }
                // The same figures also travel as separate arguments next to the snapshot string.
                val result = cloudSyncClient.uploadBackup(
                    serverUrl = settings.syncServerUrl,
                    username = settings.syncUsername,
                    pin = settings.syncPin,
                    avatar = settings.syncAvatar,
                    email = settings.syncEmail,
                    phone = settings.syncPhone,
                    avatarImage = settings.customAvatarUri ?: "",
                    backupJson = snapshot.toString(),
                    totalXp = gState.totalXp,
                    level = userLevel.levelNumber,
                    title = userLevel.title,
                    streakDays = gState.streakDays,
                    dropsCount = gState.totalDropsCount
                )
                if (result.isSuccess) {
                    // XP is recorded only after the server confirmed the upload, and the engine's
                    // reported gain drives the toast.
                    val actionRes = gamificationEngine.recordAction(GamificationAction.CLOUD_SYNC_BACKUP)
                    _uiState.update {
                        it.copy(
                            isSyncing = false,
                            syncMessage = "Cloud-Backup erfolgreich gesichert! (+40 XP)",
                            isSyncSuccess = true,
                            recentXpGain = actionRes.xpGained
                        )
                    }
                    // The leaderboard is refetched because the server now holds the new XP and
                    // level.
                    loadLeaderboard()
                } else {
                    _uiState.update { 
                        it.copy(isSyncing = false, syncMessage = "Fehler: ${result.exceptionOrNull()?.message}", isSyncSuccess = false) 
                    }
                }
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(isSyncing = false, syncMessage = "Fehler: ${e.message}", isSyncSuccess = false) 
                }
            }
        }
    }

    fun restoreFromCloud(username: String, pin: String) {
        // Only blankness is checked here, with no minimum PIN length.
        if (username.isBlank() || pin.isBlank()) {
            _uiState.update { it.copy(syncMessage = "Nutzername und PIN erforderlich!", isSyncSuccess = false) }
            return
        }
        val serverUrl = _uiState.value.appSettings.syncServerUrl
        _uiState.update { it.copy(isSyncing = true, syncMessage = null) }
        viewModelScope.launch {
            try {
                val result = cloudSyncClient.restoreBackup(serverUrl, username.trim(), pin.trim())
                if (result.isFailure) {
                    _uiState.update { 
                        it.copy(isSyncing = false, syncMessage = "Fehler: ${result.exceptionOrNull()?.message}", isSyncSuccess = false) 
                    }
                    return@launch
                }
                // getOrThrow cannot throw here because the failure case already returned above.
                val cloudState = result.getOrThrow()
                // The username comes from the server's reply, but the PIN is the one typed here,
                // trimmed, and a blank server avatar image is stored as null. This runs before the
                // data import, so an import error still leaves the account stored.
                userPrefs.saveAccountCredentials(
                    username = cloudState.username,
                    pin = pin.trim(),
                    avatar = cloudState.avatar,
                    email = cloudState.email,
                    phone = cloudState.phone,
                    customAvatarUri = cloudState.avatarImage.ifBlank { null },
                    isRegistered = true
                )
                // An empty backup skips all data restoration but still reports success.
                if (cloudState.backupJson.isNotBlank()) {
                    val snapshotObj = JSONObject(cloudState.backupJson)
                    val dbData = snapshotObj.optJSONObject("db_data")
                    // Without db_data, the local catch database is left as it is.
                    if (dbData != null) {
                        catchRepository.importBackupJson(dbData.toString())
                    }
                    val badgesArray = snapshotObj.optJSONArray("unlocked_badges")
                    // Badge ids are collected into a set, so duplicates in the array collapse to
                    // one.
                    val badgesSet = mutableSetOf<String>()
                    if (badgesArray != null) {
                        for (i in 0 until badgesArray.length()) {
                            badgesSet.add(badgesArray.getString(i))
                        }
                    }
                    // XP, streak and drops come from the server's reply fields, not from the
                    // snapshot's copies, while the badges come from the snapshot.
                    gamificationDataStore.restoreGamificationSnapshot(
                        totalXp = cloudState.totalXp,
                        streakDays = cloudState.streakDays,
                        unlockedBadges = badgesSet,
                        dropsCount = cloudState.dropsCount
                    )
                }
                _uiState.update {
                    it.copy(
                        isSyncing = false,
                        syncMessage = "Willkommen zurück, ${cloudState.username}! Alle Daten geladen.",
                        isSyncSuccess = true
                    )
                }
                loadLeaderboard()
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(isSyncing = false, syncMessage = "Fehler: ${e.message}", isSyncSuccess = false) 
                }
            }
        }
    }
}
