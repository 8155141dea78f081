/*
 * Shows the card for saving a shared link. A spinner shows while metadata loads. Once loaded, the
 * user can edit the title, note and tags and pick a locker, where null means the Inbox. After a
 * successful save, a lock animation plays and onFinished runs 1.5 s later. Every edit goes to
 * ShareViewModel and returns through uiState, so the screen keeps no state of its own. The save
 * button fires one haptic cue on tap and another when saveCatch calls back.
 */
package com.mitaria.feature.share

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mitaria.R
import com.mitaria.ui.components.CatchLockSnapAnimation
import com.mitaria.ui.components.rememberHapticFeedbackHelper
import kotlinx.coroutines.delay

@Composable
fun ShareScreen(viewModel: ShareViewModel, onFinished: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val haptics = rememberHapticFeedbackHelper()

    // After the save the lock snaps shut, then the share sheet closes.
    if (state.isSavedSuccess) {
        // Keyed on Unit, so it starts once when isSavedSuccess turns true. If the flag went false
        // again first, the effect would leave composition and be cancelled before onFinished runs.
        LaunchedEffect(Unit) {
            delay(1500)
            onFinished()
        }
    }

    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        ElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(stringResource(R.string.save_to_mitaria), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                // Success is checked before loading, so the saved view wins even if isLoading is
                // also true.
                when {
                    state.isSavedSuccess -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        CatchLockSnapAnimation(isLocked = true)
                        Text(stringResource(R.string.saved_success), color = MaterialTheme.colorScheme.primary)
                    }
                    state.isLoading -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator()
                        Text(stringResource(R.string.catching_metadata), Modifier.padding(start = 12.dp))
                    }
                    else -> {
                        Text("${state.sourcePlatform.iconEmoji} ${state.sourcePlatform.displayName}", style = MaterialTheme.typography.labelLarge)
                        OutlinedTextField(state.title, { viewModel.updateTitle(it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.title_hint)) })
                        OutlinedTextField(state.description, { viewModel.updateDescription(it) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.note_hint)) })
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Keyed by the tag text, so each entry in state.tags must be distinct
                            // for the row. Tapping a chip removes that tag.
                            items(state.tags, key = { it }) { tag ->
                                InputChip(selected = false, onClick = { viewModel.removeTag(tag) }, label = { Text("$tag ✕") })
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                state.newTagInput, { viewModel.updateNewTagInput(it) }, Modifier.weight(1f),
                                label = { Text(stringResource(R.string.add_tag_hint)) }, singleLine = true
                            )
                            // The input is trimmed before it reaches addTag.
                            TextButton(onClick = { viewModel.addTag(state.newTagInput.trim()) }) { Text("+") }
                        }
                        Text(stringResource(R.string.select_locker), style = MaterialTheme.typography.labelLarge)
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            item {
                                // The Inbox chip stands for selectedLockerId == null and is
                                // selected while no locker is chosen.
                                FilterChip(selected = state.selectedLockerId == null, onClick = { viewModel.selectLocker(null) }, label = { Text("Inbox") })
                            }
                            // Keyed by locker id; the chip whose id matches selectedLockerId is
                            // shown as selected.
                            items(state.availableLockers, key = { it.id }) { locker ->
                                FilterChip(
                                    selected = state.selectedLockerId == locker.id,
                                    onClick = { viewModel.selectLocker(locker.id) },
                                    label = { Text(locker.name) }
                                )
                            }
                        }
                        // lockSnap fires at the tap itself; successPulse fires only when saveCatch
                        // invokes its callback.
                        Button(
                            onClick = {
                                haptics.lockSnap()
                                viewModel.saveCatch { haptics.successPulse() }
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(stringResource(R.string.save_button)) }
                    }
                }
            }
        }
    }
}
