package com.mitaria.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this the only store on this file; DataStore rejects two active instances.
 */
val Context.gamificationDataStore: DataStore<Preferences> by preferencesDataStore(name = "mitaria_gamification")
