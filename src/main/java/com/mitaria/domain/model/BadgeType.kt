/*
 * Fixed catalogue of earnable badges, each pairing a stable id string with German display text, an
 * emoji icon and the XP bonus granted when it is earned.
 */
package com.mitaria.domain.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization writes these constants by their enum names, not by the id strings, so
 * renaming a constant changes the stored form.
 */
@Serializable
enum class BadgeType(
    val id: String,
    val title: String,
    val description: String,
    val iconEmoji: String,
    val xpReward: Int   // XP bonus when earned
) {
    FIRST_CATCH("first_catch", "Erster Catch", "Deinen ersten Drop in MitaRia gesichert", "🎯", 50),
    STREAK_3("streak_3", "Feuer & Flamme", "3 Tage in Folge aktiv gedroppt", "🔥", 100),
    /**
     * Largest bonus at 250 XP, against 50 for FIRST_CATCH and THEME_EXPLORER.
     */
    STREAK_7("streak_7", "Wochen-Hero", "7 Tage Catch-Streak gemeistert", "⚡", 250),
    MASTER_CHEF("master_chef", "Meisterkoch", "Rezept im interaktiven Kochbuch mit Timer zubereitet", "🍳", 75),
    BOOKWORM("bookworm", "Bücherwurm", "Ersten Artikel im Volltext-Reader gelesen", "📚", 75),
    ORGANIZER("organizer", "Meister-Organisator", "3 individuelle Lockers angelegt", "📁", 100),
    INBOX_ZERO("inbox_zero", "Inbox Zero", "Alle Drops in der Catch Inbox abgearbeitet", "🧹", 150),
    THEME_EXPLORER("theme_explorer", "Theme Designer", "Design im Material 3 Theme Studio angepasst", "🎨", 50),
    CLOUD_SAVED("cloud_saved", "In der Cloud", "Erstes Online-Backup auf cPanel gesichert", "☁️", 120),
    SPEED_DEMON("speed_demon", "Blitz-Sammler", "5 Drops an einem einzigen Tag gesichert", "🚀", 100)
}
