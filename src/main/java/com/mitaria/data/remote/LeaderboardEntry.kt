/*
 * One ranked row pairing a user's profile fields with XP, streak and drop counts.
 */
package com.mitaria.data.remote

data class LeaderboardEntry(
    val rank: Int,
    val username: String,
    val avatar: String,
    val level: Int,
    val title: String,
    val xp: Int,
    val streakDays: Int,
    val dropsCount: Int
)
