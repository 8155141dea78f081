/*
 * Groups a user's profile fields, progress counters and a backup JSON string into one value.
 */
package com.mitaria.data.remote

data class CloudRestoreResult(
    val username: String,
    val avatar: String,
    val email: String,
    val phone: String,
    val avatarImage: String,
    val totalXp: Int,
    val level: Int,
    val title: String,
    val streakDays: Int,
    val dropsCount: Int,
    val backupJson: String
)
