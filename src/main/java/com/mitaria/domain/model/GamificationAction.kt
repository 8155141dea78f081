package com.mitaria.domain.model

enum class GamificationAction(val xpGain: Int) {
    SAVE_DROP(15),                 // Saving a new Drop/Link
    DAILY_FIRST_DROP(30),          // First save of the calendar day
    SORT_INTO_LOCKER(20),          // Moving a drop into a Locker
    USE_COOKBOOK_TIMER(35),        // Using a cookbook timer
    READ_ARTICLE(25),              // Reading an article
    CUSTOMIZE_THEME(20),           // Customizing the theme
    CREATE_LOCKER(25),             // Creating a new custom Locker
    CLOUD_SYNC_BACKUP(40)          // Cloud backup
}
