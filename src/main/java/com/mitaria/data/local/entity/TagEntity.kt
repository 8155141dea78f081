package com.mitaria.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

// ── Tags ────────────────────────────────────────────────────────────────────

@Entity(tableName = "tags")
data class TagEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val colorHex: String = "#00FF87"
)
