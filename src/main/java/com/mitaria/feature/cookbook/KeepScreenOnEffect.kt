/*
 * Effect cleanup that turns keepScreenOn off on the given view when disposed.
 */
package com.mitaria.feature.cookbook

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnEffect(
    private val currentView: View,
) : DisposableEffectResult {
    override fun dispose() {
        currentView.keepScreenOn = false
    }
}
