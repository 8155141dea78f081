/*
 * Exposes the locker screen state as a StateFlow, kept current from the repository's locker stream
 * and changed by the dialog actions. Creating a locker reads the name and color from the current
 * state and skips blank names. It then saves, closes the dialog and records a gamification action,
 * in that order. Deleting a locker goes straight to the repository.
 */
package com.mitaria.feature.lockers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.repository.LockerRepositoryImpl
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.model.Locker
import com.mitaria.domain.usecase.GamificationEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LockersViewModel(application: Application) : AndroidViewModel(application) {

    private val db = MitaRiaDatabase.getInstance(application)
    private val lockerRepository = LockerRepositoryImpl(db.lockerDao())
    private val gamificationEngine = GamificationEngine(application)

    private val _uiState = MutableStateFlow(LockersUiState())
    val uiState: StateFlow<LockersUiState> = _uiState.asStateFlow()

    val availableColors = listOf(
        "#00FF87",
        "#38BDF8",
        "#F97316",
        "#E1306C",
        "#A78BFA",
        "#FACC15",
        "#EF4444",
    )

    init {
        // The collection runs until viewModelScope is cancelled, so each list the repository emits
        // replaces lockers in the state.
        viewModelScope.launch {
            lockerRepository.getAllLockers().collect { lockers ->
                _uiState.update { it.copy(lockers = lockers) }
            }
        }
    }

    /**
     * Opening and closing the dialog both clear the name, so each dialog starts empty while the
     * selected color carries over.
     */
    fun openCreateDialog() {
        _uiState.update { it.copy(isCreateDialogOpen = true, newLockerName = "") }
    }

    fun closeCreateDialog() {
        _uiState.update { it.copy(isCreateDialogOpen = false, newLockerName = "") }
    }

    fun updateNewLockerName(name: String) {
        _uiState.update { it.copy(newLockerName = name) }
    }

    fun selectColor(colorHex: String) {
        _uiState.update { it.copy(selectedColorHex = colorHex) }
    }

    fun createLocker() {
        // Both values are read before launching, so edits made while the save runs don't change
        // what is stored.
        val name = _uiState.value.newLockerName
        val color = _uiState.value.selectedColorHex
        if (name.isBlank()) return

        viewModelScope.launch {
            lockerRepository.createLocker(name, "folder", color)
            // These run only after createLocker returns; if it throws, the dialog stays open and
            // no action is recorded.
            closeCreateDialog()
            gamificationEngine.recordAction(GamificationAction.CREATE_LOCKER)
        }
    }

    fun deleteLocker(locker: Locker) {
        viewModelScope.launch {
            lockerRepository.deleteLocker(locker)
        }
    }
}
