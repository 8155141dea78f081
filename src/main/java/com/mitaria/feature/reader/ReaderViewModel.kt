/*
 * Backs the article reader screen. It loads a saved catch by id, runs its HTML through the
 * readability extractor and publishes the result with the reader's font settings in one state
 * flow. Font size starts from persisted settings collected at construction and is written back on
 * each change, while the serif toggle lives only in memory. Each successful load also records a
 * read action for gamification.
 */
package com.mitaria.feature.reader

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.data.remote.ReadabilityExtractor
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReaderViewModel(application: Application) : AndroidViewModel(application) {

    private val db = MitaRiaDatabase.getInstance(application)
    private val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())
    private val readabilityExtractor = ReadabilityExtractor()
    private val userPrefs = UserPreferencesDataStore(application)
    private val gamificationEngine = GamificationEngine(application)

    private val _uiState = MutableStateFlow(ReaderUiState())
    val uiState: StateFlow<ReaderUiState> = _uiState.asStateFlow()

    init {
        // Load persisted font size
        viewModelScope.launch {
            // This collection lasts as long as the view model, so every later settings emission
            // overwrites fontSizeSp, including the ones caused by the size setters below.
            userPrefs.appSettingsFlow.collect { settings ->
                _uiState.update { it.copy(fontSizeSp = settings.readerFontSizeSp) }
            }
        }
    }

    fun loadArticle(itemId: Long) {
        // The loading flag is set before the coroutine starts so the screen shows loading at once;
        // both the found and the missing branches clear it.
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val item = catchRepository.getCatchById(itemId)
            if (item != null) {
                // Parse cached HTML, or a minimal page built from title and description
                val html = item.cachedHtml ?: "<html><body><h1>${item.title}</h1><p>${item.description}</p></body></html>"
                val content = readabilityExtractor.extract(html, item.url)
                _uiState.update {
                    it.copy(
                        catchItem = item,
                        readerContent = content,
                        isLoading = false
                    )
                }
                // This runs on every successful load, so reopening the same article records
                // another read.
                gamificationEngine.recordAction(GamificationAction.READ_ARTICLE)
            } else {
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    // ── Reader settings ───────────────────────────────────────────────────────

    fun increaseFontSize() {
        val current = _uiState.value.fontSizeSp
        // The size moves in steps of 2 sp up to 28, so 26 becomes 28 and 28 stays 28.
        val newSize = (current + 2).coerceAtMost(28)
        _uiState.update { it.copy(fontSizeSp = newSize) }
        // The state is updated before the write so the text resizes without waiting for storage.
        viewModelScope.launch { userPrefs.setReaderFontSize(newSize) }
    }

    fun decreaseFontSize() {
        val current = _uiState.value.fontSizeSp
        // The floor is 12, so 14 becomes 12 and 13 also becomes 12.
        val newSize = (current - 2).coerceAtLeast(12)
        _uiState.update { it.copy(fontSizeSp = newSize) }
        viewModelScope.launch { userPrefs.setReaderFontSize(newSize) }
    }

    fun toggleSerifFont() {
        _uiState.update { it.copy(isSerif = !it.isSerif) }
    }
}
