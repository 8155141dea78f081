/*
 * Row of the lockers table; isPinned and createdAt set the order in which lockers are listed.
 */
package com.mitaria.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lockers")
data class LockerEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val iconName: String = "folder",     // Material icon name
    val colorHex: String = "#00FF87",
    val isPinned: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
