/*
 * Backs the home screen with one HomeUiState held in a StateFlow that the screen observes. Three
 * coroutines started at construction keep the catches, lockers and inbox count in step with the
 * repositories. The filter, search, layout and quick-drop methods change only local fields.
 * Deleting and marking as read go to the repository, and their results reach the state only
 * through the collected flows. A quick drop parses the typed link, saves it as an inbox catch,
 * then closes the dialog.
 */
package com.mitaria.feature.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.data.repository.LockerRepositoryImpl
import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.domain.usecase.LinkParserUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val db = MitaRiaDatabase.getInstance(application)
    /**
     * The catch repository takes both the catch DAO and the locker DAO, and both repositories
     * share the same database instance.
     */
    private val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())
    private val lockerRepository = LockerRepositoryImpl(db.lockerDao())
    private val linkParser = LinkParserUseCase()
    private val gamificationEngine = GamificationEngine(application)

    /**
     * Every change goes through update, which applies the copy atomically, so a flow emission and
     * a user action arriving together cannot drop each other's fields.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * The collectors run until viewModelScope is cancelled, and each one replaces only its own
     * field.
     */
    init {
        // Collect catches reactively
        viewModelScope.launch {
            catchRepository.getAllActiveCatches().collect { allCatches ->
                _uiState.update { it.copy(catches = allCatches) }
            }
        }

        // Collect lockers reactively
        viewModelScope.launch {
            lockerRepository.getAllLockers().collect { allLockers ->
                _uiState.update { it.copy(lockers = allLockers) }
            }
        }

        // Collect inbox count
        viewModelScope.launch {
            catchRepository.getInboxCount().collect { count ->
                _uiState.update { it.copy(inboxCount = count) }
            }
        }
    }

    fun selectLockerFilter(lockerId: Long?) {
        _uiState.update { it.copy(selectedLockerId = lockerId) }
    }

    fun updateSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun toggleLayoutView() {
        _uiState.update { it.copy(isGridView = !it.isGridView) }
    }

    /**
     * No state is touched here, so the list changes only when the active-catches flow emits again.
     */
    fun deleteCatch(id: Long) {
        viewModelScope.launch {
            catchRepository.deleteCatch(id)
        }
    }

    fun markAsRead(id: Long) {
        viewModelScope.launch {
            catchRepository.markAsRead(id, true)
        }
    }

    fun openQuickDropDialog() {
        // The URL is cleared on both open and close so that earlier input never reappears in a new
        // dialog.
        _uiState.update { it.copy(isQuickDropOpen = true, quickDropUrl = "") }
    }

    fun closeQuickDropDialog() {
        _uiState.update { it.copy(isQuickDropOpen = false, quickDropUrl = "") }
    }

    fun updateQuickDropUrl(url: String) {
        _uiState.update { it.copy(quickDropUrl = url) }
    }

    fun saveQuickDrop(onSuccess: () -> Unit) {
        val url = _uiState.value.quickDropUrl
        // A blank or whitespace-only URL returns here, so isSavingQuickDrop is never set and the
        // dialog stays open.
        if (url.isBlank()) return

        // The flag is set before launching, so the screen shows the saving state before parsing
        // starts.
        _uiState.update { it.copy(isSavingQuickDrop = true) }
        viewModelScope.launch {
            try {
                val metadata = linkParser(url)
                val item = CatchItem(
                    url = metadata.url,
                    title = metadata.title,
                    description = metadata.description,
                    imageUrl = metadata.imageUrl,
                    sourcePlatform = metadata.sourcePlatform,
                    contentType = metadata.contentType,
                    tags = metadata.suggestedTags,
                    recipeDetail = metadata.recipeDetail,
                    isInbox = true
                )
                catchRepository.saveCatch(item)
                // The dialog closes before onSuccess runs, and the gamification action is recorded
                // only after the catch has been saved.
                _uiState.update { it.copy(isSavingQuickDrop = false, isQuickDropOpen = false) }
                onSuccess()
                gamificationEngine.recordAction(GamificationAction.SAVE_DROP)
            } catch (e: Exception) {
                _uiState.update { it.copy(isSavingQuickDrop = false) }
            }
        }
    }
}
