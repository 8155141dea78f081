/*
 * Immutable state for the cookbook screen: recipes, the selection, checked ingredient ids, serving
 * multiplier, keep-screen-on flag and timer minutes.
 */
package com.mitaria.feature.cookbook

import com.mitaria.domain.model.CatchItem

data class CookbookUiState(
    val recipes: List<CatchItem> = emptyList(),
    val selectedRecipe: CatchItem? = null,
    val isKeepScreenOn: Boolean = true,
    val checkedIngredientIds: Set<String> = emptySet(),
    val currentServingMultiplier: Float = 1.0f,
    val activeTimerMinutes: Int? = null
)
