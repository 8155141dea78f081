/*
 * Lists the user's lockers, each with a colour dot, a name and a delete button, and offers a
 * dialog to create a new one with a name and a colour from a fixed palette. The dialog's text and
 * chosen colour live in the view model, so the screen only mirrors uiState and forwards each edit.
 * Colours are stored as "#RRGGBB" strings and made opaque by hexColor, e.g. "#FF8800" becomes
 * 0xFFFF8800; a string that is not hexadecimal makes toLong throw.
 */
package com.mitaria.feature.lockers

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.mitaria.R

/** Parses "#RRGGBB" as an opaque colour. */
internal fun hexColor(hex: String): Color = Color(0xFF000000 or hex.removePrefix("#").toLong(16))

@Composable
fun LockersScreen(viewModel: LockersViewModel) {
    val state by viewModel.uiState.collectAsState()

    // A Box lets the add button float over the list at the bottom end.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text(stringResource(R.string.nav_lockers), style = MaterialTheme.typography.titleLarge)
            // The bottom padding keeps the last row's delete button clear of the "+" button.
            LazyColumn(
                Modifier.padding(top = 12.dp),
                contentPadding = PaddingValues(bottom = 88.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Locker ids are the keys and must be unique.
                items(state.lockers, key = { it.id }) { locker ->
                    ElevatedCard(Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A 20 dp dot in the locker's stored colour.
                            Box(Modifier.size(20.dp).background(hexColor(locker.colorHex), CircleShape))
                            Text(locker.name, Modifier.weight(1f).padding(start = 12.dp))
                            // Deletes at once; there is no confirmation step on this screen.
                            IconButton(onClick = { viewModel.deleteLocker(locker) }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Locker löschen")
                            }
                        }
                    }
                }
            }
        }
        // Only opens the dialog; the locker is created from the dialog's confirm button.
        FloatingActionButton(
            onClick = { viewModel.openCreateDialog() },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
        ) {
            Icon(Icons.Filled.Add, contentDescription = "Neuer Locker")
        }
    }

    // Shown while the view model's flag is set; dismissing or Abbrechen clears it.
    if (state.isCreateDialogOpen) {
        AlertDialog(
            onDismissRequest = { viewModel.closeCreateDialog() },
            title = { Text("Neuer Locker") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The typed name is stored in the view model on every change and read back
                    // from uiState.
                    OutlinedTextField(
                        value = state.newLockerName,
                        onValueChange = { viewModel.updateNewLockerName(it) },
                        label = { Text("Name") },
                        singleLine = true
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The palette comes from the view model; a colour counts as chosen when
                        // its string equals the stored one exactly.
                        viewModel.availableColors.forEach { hex ->
                            val selected = hex == state.selectedColorHex
                            // The chosen swatch grows from 26 to 32 dp and gets a 3 dp ring, while
                            // the others have a 0 dp border. Each swatch announces its hex string
                            // to screen readers.
                            Box(
                                Modifier.size(if (selected) 32.dp else 26.dp)
                                    .background(hexColor(hex), CircleShape)
                                    .border(if (selected) 3.dp else 0.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                                    .clickable { viewModel.selectColor(hex) }
                                    .semantics { contentDescription = hex }
                            )
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { viewModel.createLocker() }) { Text("Anlegen") } },
            dismissButton = { TextButton(onClick = { viewModel.closeCreateDialog() }) { Text("Abbrechen") } }
        )
    }
}
