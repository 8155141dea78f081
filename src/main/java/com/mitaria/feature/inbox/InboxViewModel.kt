/*
 * Holds the inbox screen's state in one StateFlow that the UI observes. Two collectors started at
 * construction copy inbox catches and lockers into it while the ViewModel lives. Swipe and dialog
 * actions write through the catch repository, and sorting also records a gamification action. No
 * action edits the items list directly, so changes appear only when the repository flow emits.
 */
package com.mitaria.feature.inbox

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.data.repository.LockerRepositoryImpl
import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InboxViewModel(application: Application) : AndroidViewModel(application) {
    private val db = MitaRiaDatabase.getInstance(application)
    private val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())
    private val lockerRepository = LockerRepositoryImpl(db.lockerDao())
    private val gamificationEngine = GamificationEngine(application)

    private val _uiState = MutableStateFlow(InboxUiState())
    val uiState: StateFlow<InboxUiState> = _uiState.asStateFlow()

    init {
        // Observe inbox catches
        viewModelScope.launch {
            // Collection never completes on its own, so each flow needs its own launch. Using
            // update with copy changes one field without losing the other collector's writes.
            catchRepository.getInboxCatches().collect { inboxList ->
                _uiState.update { it.copy(items = inboxList) }
            }
        }
        
        // Observe available lockers for assignment
        viewModelScope.launch {
            lockerRepository.getAllLockers().collect { lockers ->
                _uiState.update { it.copy(availableLockers = lockers) }
            }
        }
    }

    // Swipe actions
    fun swipeRightLock(item: CatchItem) {
        viewModelScope.launch {
            // Use the first available locker, or null when there is none
            val defaultLockerId = _uiState.value.availableLockers.firstOrNull()?.id
            // Reads the state at swipe time, so if no lockers have been emitted yet or the list is
            // empty, null is passed.
            catchRepository.moveToLocker(item.id, defaultLockerId)
            gamificationEngine.recordAction(GamificationAction.SORT_INTO_LOCKER)
        }
    }

    fun swipeLeftDiscard(item: CatchItem) {
        viewModelScope.launch {
            // Discarding records no gamification action, unlike both sorting paths.
            catchRepository.archiveCatch(item.id)
        }
    }

    fun openLockerDialog(item: CatchItem) {
        // A non-null item is what marks the dialog as open, and closeLockerDialog clears it.
        _uiState.update { it.copy(selectedLockerDialogItem = item) }
    }

    fun closeLockerDialog() {
        _uiState.update { it.copy(selectedLockerDialogItem = null) }
    }

    fun assignToLocker(item: CatchItem, lockerId: Long) {
        viewModelScope.launch {
            catchRepository.moveToLocker(item.id, lockerId)
            gamificationEngine.recordAction(GamificationAction.SORT_INTO_LOCKER)
            // Runs only after the move and the recorded action finish, so an exception in either
            // leaves the dialog open.
            closeLockerDialog()
        }
    }
}
