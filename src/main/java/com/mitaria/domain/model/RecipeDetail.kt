/*
 * Holds one recipe's title, yield, minute timings, ingredients, steps, source link and optional
 * hero image as serializable data.
 */
package com.mitaria.domain.model

import kotlinx.serialization.Serializable

/**
 * Total time is stored separately, not computed from prep and cook.
 */
@Serializable
data class RecipeDetail(
    val title: String,
    val yieldServings: String = "4",
    val prepTimeMinutes: Int = 15,
    val cookTimeMinutes: Int = 30,
    val totalTimeMinutes: Int = 45,
    val ingredients: List<IngredientItem> = emptyList(),
    val steps: List<CookingStep> = emptyList(),
    val sourceUrl: String = "",
    val heroImageUrl: String? = null,
)
