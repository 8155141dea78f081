/*
 * Renders the inner content of the quick-capture card: a header, a single-line input, and either a
 * progress spinner or a cancel/save action row. The input shows quickDropUrl from the shared
 * HomeUiState, and each keystroke goes to viewModel.updateQuickDropUrl, so the text changes only
 * when the view model writes it back into state. Tapping save plays the lockSnap haptic, then
 * calls saveQuickDrop with a callback that plays successPulse. While isSavingQuickDrop is true,
 * the spinner replaces both buttons.
 */
package com.mitaria.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.mitaria.ui.components.HapticFeedbackHelper

/**
 * Called like a composable function through operator invoke. The view model, the UI state and the
 * haptics helper are passed in once, so every call renders from the same state holder.
 */
class HomeScreenContent(
    private val viewModel: HomeViewModel,
    private val state: State<HomeUiState>,
    private val haptics: HapticFeedbackHelper
) {
    // Inhalt der ElevatedCard für den Quick Catch
    @Composable
    operator fun invoke(
        elevatedCardScope: ColumnScope
    ) {
            // Padding of 24dp with centered children keeps the header, field and spinner centered,
            // while the action row below fills the width on its own.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
// Header
                Text(
                    "⚡ Quick Catch",
                    style = MaterialTheme.typography.titleLarge.copy(
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.ExtraBold,
                    )
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Link oder Text einfügen zum Sofort-Sichern:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(16.dp))
// Quick Drop Eingabefeld
                val currentQuickDrop = state.value.quickDropUrl
                // The field holds no local text. If updateQuickDropUrl did not store the new value
                // in quickDropUrl, the typed characters would never appear.
                OutlinedTextField(
                    value = currentQuickDrop,
                    onValueChange = { viewModel.updateQuickDropUrl(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Link oder Text") },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = MaterialTheme.colorScheme.onSurface,
                        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant
                    )
                )
                Spacer(Modifier.height(20.dp))
                // While a save is running, cancel and save leave the composition, so neither can
                // be tapped until the flag turns false again.
                if (state.value.isSavingQuickDrop) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                } else {
// Aktionsleiste
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Cancel only asks the view model to close the dialog. Any reset of the
                        // input happens there, not here.
                        TextButton(onClick = { viewModel.closeQuickDropDialog() }) {
                            Text("Abbrechen")
                        }
                        Spacer(Modifier.width(8.dp))
                        // The order is fixed: lockSnap fires on the tap before the save starts,
                        // and successPulse fires only when saveQuickDrop calls the lambda it is
                        // given.
                        Button(
                            onClick = {
                                haptics.lockSnap()
                                viewModel.saveQuickDrop {
                                    haptics.successPulse()
                                }
                            },
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            ),
                        ) {
                            Text("Speichern")
                        }
                    }
                }
            }

    }
}
