package com.mitaria.domain.model

import kotlinx.serialization.Serializable

/**
 * Data without timerDurationMinutes decodes with null, meaning no timer.
 */
@Serializable
data class CookingStep(
    val stepNumber: Int,
    val instruction: String,
    val timerDurationMinutes: Int? = null // If non-null, user can trigger a cooking timer
)
