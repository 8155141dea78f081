/*
 * Holds a serializable locker record with its name, icon, color, item count, pin flag and creation
 * time.
 */
package com.mitaria.domain.model

import kotlinx.serialization.Serializable

/**
 * Only name lacks a default; createdAt takes the current epoch milliseconds when an instance is
 * built without one.
 */
@Serializable
data class Locker(
    val id: Long = 0,
    val name: String,
    val iconName: String = "folder",
    val colorHex: String = "#00FF87",
    val itemCount: Int = 0,
    val isPinned: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
