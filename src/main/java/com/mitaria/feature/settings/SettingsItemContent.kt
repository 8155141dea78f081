/*
 * Builds one settings card with a header and three switch rows, separated by dividers, for silent
 * background saving, haptics and source auto-tagging. Each row's checked value comes from the
 * shared settings state. Each row's callback first calls a method on the haptic helper and then
 * passes the new value to a toggle method on the view model. The switches never hold their own
 * value, so a switch changes only after the model publishes new state.
 */
package com.mitaria.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitaria.ui.components.HapticFeedbackHelper

/**
 * Item content for the settings list, called with the item's scope (invoke(this) inside item {}).
 * It reads state.value during composition, so the card recomposes whenever the
 * settings state changes.
 */
internal class SettingsItemContent(
    private val helper: HapticFeedbackHelper,
    private val model: SettingsViewModel,
    private val state: State<SettingsUiState>,
) {
    /**
     * Emits the card directly into the caller's item scope. The layout runs top to bottom: header,
     * spacer, then the three rows with a divider between each pair.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The card spans the full item width, with 24dp corners and the theme's
        // surfaceContainerLow color, so it follows light and dark themes.
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.elevatedCardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "⚡ AUTOMATION & HAPTIK",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )

                // Adds 12dp of space between the header and the first row. The dividers supply the
                // spacing between rows.
                Spacer(modifier = Modifier.height(12.dp))

                // remember is keyed on helper and model, which are fixed constructor values, so
                // one instance keeps the same lambda across recompositions. Each callback calls
                // the helper before it calls the model.
                val onSilentBackgroundSaveChange = remember(helper, model) {
                    { checked: Boolean ->
                        helper.cardSwipeThreshold()
                        // Passes the switch's new checked value through unchanged, for example
                        // true when the switch is turned on.
                        model.toggleSilentBackgroundSave(checked)
                    }
                }
                // isChecked mirrors state.value rather than the tap itself. If the model ignores
                // the call, the switch stays where it was on the next recomposition.
                SettingToggleItem(
                    icon = Icons.Filled.FlashOn,
                    title = "Silent Background Catch",
                    subtitle = "Direkt im Hintergrund sichern ohne UI-Popup zu öffnen",
                    isChecked = state.value.appSettings.silentBackgroundSave,
                    onCheckedChange = onSilentBackgroundSaveChange
                )

                // The 10dp vertical padding puts the divider midway between the two rows.
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerHighest
                )

                // Same pattern as the first row, but this one triggers the helper's lockSnap
                // instead of cardSwipeThreshold.
                val onHapticsChange = remember(helper, model) {
                    { checked: Boolean ->
                        helper.lockSnap()
                        model.toggleHaptics(checked)
                    }
                }
                SettingToggleItem(
                    icon = Icons.Filled.Vibration,
                    title = "Reaktives Haptik-Feedback",
                    subtitle = "Haptisches Vibrieren bei Lock-Snaps & Gesten",
                    isChecked = state.value.appSettings.enableHaptics,
                    onCheckedChange = onHapticsChange
                )

                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 10.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerHighest
                )

                // Reuses cardSwipeThreshold, as the first row does, before it forwards to
                // toggleAutoTagSource.
                val onAutoTagChange = remember(helper, model) {
                    { checked: Boolean ->
                        helper.cardSwipeThreshold()
                        model.toggleAutoTagSource(checked)
                    }
                }
                // Last row, with no divider after it, so the card ends at the column's 18dp bottom
                // padding.
                SettingToggleItem(
                    icon = Icons.Filled.AutoFixHigh,
                    title = "Smart Auto-Tagging",
                    subtitle = "Plattformen (TikTok, Chefkoch, YouTube) automatisch erkennen",
                    isChecked = state.value.appSettings.autoTagSource,
                    onCheckedChange = onAutoTagChange
                )
            }
        }
    }
}
