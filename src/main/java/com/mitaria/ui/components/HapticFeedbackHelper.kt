/*
 * Maps three named cues onto View.performHapticFeedback. Each cue does nothing while enabled is
 * false. rememberHapticFeedbackHelper reads enableHaptics from the stored settings, starts at
 * false, and builds a new helper whenever the view or the flag changes. An older instance keeps
 * the flag it was created with.
 */
package com.mitaria.ui.components

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import com.mitaria.data.preferences.UserPreferencesDataStore
import kotlinx.coroutines.flow.map

/**
 * Haptic cues of the app; every call is silent while enableHaptics is off.
 */
class HapticFeedbackHelper(private val view: View, private val enabled: Boolean) {

    fun lockSnap() = perform(HapticFeedbackConstants.VIRTUAL_KEY)

    fun successPulse() = perform(HapticFeedbackConstants.LONG_PRESS)

    fun cardSwipeThreshold() = perform(HapticFeedbackConstants.CLOCK_TICK)

    private fun perform(type: Int) {
        if (enabled) view.performHapticFeedback(type)
    }
}

/**
 * Follows the stored enableHaptics setting; silent until the settings have loaded.
 */
@Composable
fun rememberHapticFeedbackHelper(): HapticFeedbackHelper {
    val view = LocalView.current
    val context = LocalContext.current
    // Remembered per context, so recomposition does not build a new data store or restart
    // collection.
    val enabledFlow = remember(context) { UserPreferencesDataStore(context).appSettingsFlow.map { it.enableHaptics } }
    val enabled by enabledFlow.collectAsState(initial = false)
    // A new helper is made when the view or flag changes, so callers should use the returned
    // instance rather than keep an old one.
    return remember(view, enabled) { HapticFeedbackHelper(view, enabled) }
}
