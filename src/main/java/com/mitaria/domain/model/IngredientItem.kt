/*
 * Serializable ingredient line keeping its raw text, an id and a checked flag that starts false.
 */
package com.mitaria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class IngredientItem(
    val id: String,
    val rawText: String,
    val isChecked: Boolean = false
)
