/*
 * Serializable tag record; its color defaults to the same hex as `SourcePlatform.OTHER`.
 */
package com.mitaria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Tag(
    val id: Long = 0L,
    val name: String,
    val colorHex: String = "#00FF87",
    val count: Int = 0
)
