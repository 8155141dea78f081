/*
 * Holds the cookbook screen state in a StateFlow and changes it only through atomic update calls
 * that copy the previous state. On creation it starts collecting all recipes from the repository,
 * so the list stays current while the view model lives. User actions select a recipe, toggle
 * ingredients or the keep-screen-on flag, set the serving multiplier, and start a step timer.
 */
package com.mitaria.feature.cookbook

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CookbookViewModel(application: Application) : AndroidViewModel(application) {

    private val db = MitaRiaDatabase.getInstance(application)
    private val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())
    private val gamificationEngine = GamificationEngine(application)

    private val _uiState = MutableStateFlow(CookbookUiState())
    val uiState: StateFlow<CookbookUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // This collection runs until viewModelScope is cancelled. An empty list leaves the
            // selection null until recipes arrive.
            catchRepository.getAllRecipes().collect { recipes ->
                _uiState.update { state ->
                    // Keep the current selection; otherwise fall back to the first recipe.
                    state.copy(
                        recipes = recipes,
                        selectedRecipe = state.selectedRecipe ?: recipes.firstOrNull()
                    )
                }
            }
        }
    }

    /**
     * Checked ids are cleared so ticks from the previous recipe do not carry over to the new one.
     */
    fun selectRecipe(item: CatchItem) {
        _uiState.update { state ->
            state.copy(
                selectedRecipe = item,
                checkedIngredientIds = emptySet()
            )
        }
    }

    fun toggleIngredientChecked(ingredientId: String) {
        _uiState.update { state ->
            val newSet = state.checkedIngredientIds.toMutableSet()
            // For example, {"a"} toggled with "a" becomes {}, while toggling "b" gives {"a","b"}.
            if (newSet.contains(ingredientId)) newSet.remove(ingredientId) else newSet.add(ingredientId)
            state.copy(checkedIngredientIds = newSet)
        }
    }

    fun toggleKeepScreenOn() {
        _uiState.update { it.copy(isKeepScreenOn = !it.isKeepScreenOn) }
    }

    fun setServingMultiplier(multiplier: Float) {
        _uiState.update { it.copy(currentServingMultiplier = multiplier) }
    }

    fun startStepTimer(minutes: Int) {
        _uiState.update { it.copy(activeTimerMinutes = minutes) }
        // The timer state is set before the action is recorded, and recording runs in its own
        // coroutine, so the UI update never waits on it.
        viewModelScope.launch { gamificationEngine.recordAction(GamificationAction.USE_COOKBOOK_TIMER) }
    }
}
