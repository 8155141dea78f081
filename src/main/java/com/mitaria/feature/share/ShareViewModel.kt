/*
 * Turns a shared text or image URI into an editable draft catch and then stores it.
 * processSharedContent parses the input, fills uiState and keeps the parse result in
 * parsedMetadata. The update and tag methods edit that draft in uiState, and saveCatch combines
 * the draft with parsedMetadata into a CatchItem, saves it and records a gamification action. The
 * locker list is collected in init and feeds both the locker picker and the recipe locker
 * suggestion.
 */
package com.mitaria.feature.share

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.data.remote.FetchedMetadata
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.data.repository.LockerRepositoryImpl
import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.domain.usecase.LinkParserUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShareViewModel(application: Application) : AndroidViewModel(application) {

    private val db = MitaRiaDatabase.getInstance(application)
    private val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())
    private val lockerRepository = LockerRepositoryImpl(db.lockerDao()) // available lockers
    private val linkParser = LinkParserUseCase()
    private val userPrefs = UserPreferencesDataStore(application)

    private val _uiState = MutableStateFlow(ShareUiState())
    val uiState: StateFlow<ShareUiState> = _uiState.asStateFlow()

    /**
     * Holds the result of the last successful parse, which saveCatch reads for the URL, cached
     * HTML and recipe details that uiState does not carry.
     */
    private var parsedMetadata: FetchedMetadata? = null

    init {
        viewModelScope.launch {
            // The collection runs for as long as viewModelScope lives, and each emission replaces
            // availableLockers in the state.
            lockerRepository.getAllLockers().collect { lockers ->
                _uiState.update { it.copy(availableLockers = lockers) }
            }
        }
    }

    fun processSharedContent(sharedText: String?, imageUri: String?) {
        // Shared text wins over the image URI, and when both are null the call returns without
        // touching the state.
        val input = sharedText ?: imageUri ?: return
        _uiState.update { it.copy(isLoading = true, rawInput = input) }

        viewModelScope.launch {
            try {
                // Extract metadata from the shared input
                val meta = linkParser(input)
                parsedMetadata = meta
                // With auto-tagging off the catch starts without suggested tags.
                val autoTag = userPrefs.appSettingsFlow.first().autoTagSource

                // Auto-suggest a recipe locker for recipe content
                val autoLockerId = when (meta.contentType) {
                    ContentType.RECIPE -> {
                        // Reads whatever locker list has been collected so far, and the first
                        // locker whose name contains either word is chosen; with no match the ID
                        // stays null, so the catch would go to the inbox.
                        _uiState.value.availableLockers.find { 
                            it.name.contains("Kochbuch", ignoreCase = true) || 
                            it.name.contains("Rezept", ignoreCase = true) 
                        }?.id
                    }
                    else -> null
                }

                // The image URL falls back to the shared image URI when the metadata has none.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        title = meta.title,
                        description = meta.description,
                        imageUrl = meta.imageUrl ?: imageUri,
                        sourcePlatform = meta.sourcePlatform,
                        contentType = meta.contentType,
                        selectedLockerId = autoLockerId,
                        tags = if (autoTag) meta.suggestedTags else emptyList()
                    )
                }
            } catch (e: Exception) {
                // Safe fallback if parsing fails; no metadata of an earlier share is saved with it.
                parsedMetadata = null
                // Only loading, title and image are set here, so description, tags and locker keep
                // their previous values.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        title = "Shared Drop",
                        imageUrl = imageUri
                    )
                }
            }
        }
    }

    fun updateTitle(newTitle: String) {
        _uiState.update { it.copy(title = newTitle) }
    }

    fun updateDescription(newDesc: String) {
        _uiState.update { it.copy(description = newDesc) }
    }

    fun selectLocker(lockerId: Long?) {
        _uiState.update { it.copy(selectedLockerId = lockerId) }
    }

    fun addTag(tag: String) {
        if (tag.isBlank()) return
        // For example "food" becomes "#food", while "#food" stays as it is; the duplicate check
        // that follows compares exact, case-sensitive strings.
        val sanitized = if (tag.startsWith("#")) tag else "#$tag"
        _uiState.update {
            if (!it.tags.contains(sanitized)) {
                it.copy(tags = it.tags + sanitized, newTagInput = "")
            } else {
                it.copy(newTagInput = "") // already exists
            }
        }
    }

    fun removeTag(tag: String) {
        _uiState.update {
            // Removes only the first matching entry, which is enough because addTag never stores
            // the same tag twice.
            it.copy(tags = it.tags - tag)
        }
    }

    fun updateNewTagInput(input: String) {
        _uiState.update { it.copy(newTagInput = input) }
    }

    fun saveCatch(onSuccess: () -> Unit) {
        // The state is read once before launching, so edits made after this call are not part of
        // the saved catch.
        val state = _uiState.value
        val meta = parsedMetadata

        // The URL prefers the parsed URL and otherwise uses the raw shared input, and a blank
        // title becomes "Untitled Catch".
        val catchItem = CatchItem(
            url = meta?.url ?: state.rawInput,
            title = state.title.ifBlank { "Untitled Catch" },
            description = state.description,
            imageUrl = state.imageUrl,
            sourcePlatform = state.sourcePlatform,
            contentType = state.contentType,
            lockerId = state.selectedLockerId,
            tags = state.tags,
            isInbox = state.selectedLockerId == null, // set when no locker is picked
            cachedHtml = meta?.rawHtml,
            recipeDetail = meta?.recipeDetail
        )

        // Saving, recording the action, setting isSavedSuccess and calling onSuccess happen in
        // that order, so an exception from the repository skips the last three steps.
        viewModelScope.launch {
            catchRepository.saveCatch(catchItem)
            
            // Record the gamification action for saving a drop
            val gamificationEngine = GamificationEngine(getApplication())
            gamificationEngine.recordAction(GamificationAction.SAVE_DROP)
            
            _uiState.update { it.copy(isSavedSuccess = true) }
            onSuccess()
        }
    }
}
