/*
 * Lets the user sort new catches: swiping a card right locks it away, swiping left discards it,
 * and tapping it opens a dialog to pick a locker. Each gesture first plays a haptic cue and then
 * calls the view model; the rows only mirror the view model's item list. With no items, an
 * empty-state message replaces the list.
 */
package com.mitaria.feature.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.mitaria.R
import com.mitaria.domain.model.CatchItem
import com.mitaria.ui.components.rememberHapticFeedbackHelper

@Composable
fun CatchInboxScreen(viewModel: InboxViewModel) {
    val state by viewModel.uiState.collectAsState()
    val haptics = rememberHapticFeedbackHelper()

    // The empty state is centred on the whole screen; the locker dialog below can still appear
    // over it.
    if (state.items.isEmpty()) {
        Column(
            Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.inbox_empty_title), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(R.string.inbox_empty_subtitle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    } else {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            // The header shows the number of waiting items.
            Text("Inbox (${state.items.size})", style = MaterialTheme.typography.titleLarge)
            Text(
                "${stringResource(R.string.swipe_right_lock)} · ${stringResource(R.string.swipe_left_dismiss)} · ${stringResource(R.string.swipe_up_choose)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            LazyColumn(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Item ids are the keys, so a removed item takes its own row along and the other
                // rows keep their swipe state.
                items(state.items, key = { it.id }) { item ->
                    InboxRow(
                        item = item,
                        onLock = { haptics.lockSnap(); viewModel.swipeRightLock(item) },
                        onDiscard = { haptics.cardSwipeThreshold(); viewModel.swipeLeftDiscard(item) },
                        onClick = { viewModel.openLockerDialog(item) }
                    )
                }
            }
        }
    }

    // Copied to a local val, so the non-null check still holds inside the click lambdas.
    val dialogItem = state.selectedLockerDialogItem
    if (dialogItem != null) {
        // There is no confirm button: picking a row is the confirmation, and Abbrechen or a tap
        // outside closes the dialog.
        AlertDialog(
            onDismissRequest = { viewModel.closeLockerDialog() },
            title = { Text(stringResource(R.string.select_locker)) },
            text = {
                LazyColumn {
                    // Each locker row is a choice in itself; a tap gives a haptic cue and assigns
                    // the item kept above.
                    items(state.availableLockers, key = { it.id }) { locker ->
                        Text(
                            locker.name,
                            Modifier.fillMaxWidth().clickable {
                                haptics.lockSnap()
                                viewModel.assignToLocker(dialogItem, locker.id)
                            }.padding(vertical = 12.dp)
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { viewModel.closeLockerDialog() }) { Text("Abbrechen") } }
        )
    }
}

@Composable
private fun InboxRow(item: CatchItem, onLock: () -> Unit, onDiscard: () -> Unit, onClick: () -> Unit) {
    // Called when a swipe passes the threshold: right runs onLock, left runs onDiscard, and
    // returning to rest does nothing.
    val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = { value ->
        when (value) {
            SwipeToDismissBoxValue.StartToEnd -> onLock()
            SwipeToDismissBoxValue.EndToStart -> onDiscard()
            SwipeToDismissBoxValue.Settled -> {}
        }
        // The item leaves the inbox flow on its own, so the row itself stays settled.
        false
    })
    // The background under the card follows the drag direction: right shows a lock on primary
    // colours at the start, any other direction shows a bin on error colours at the end.
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            val toLocker = dismissState.dismissDirection == SwipeToDismissBoxValue.StartToEnd
            Box(
                Modifier.fillMaxSize().background(
                    if (toLocker) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.errorContainer
                ).padding(16.dp),
                contentAlignment = if (toLocker) Alignment.CenterStart else Alignment.CenterEnd
            ) {
                Text(if (toLocker) "🔒" else "🗑")
            }
        }
    ) {
        // A tap on the card, rather than a swipe, opens the locker dialog.
        ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
            Column(Modifier.padding(12.dp)) {
                // Unlike the home cards, the platform line keeps the default text colour.
                Text("${item.sourcePlatform.iconEmoji} ${item.sourcePlatform.displayName}", style = MaterialTheme.typography.labelMedium)
                Text(item.title, style = MaterialTheme.typography.titleSmall)
                // Blank descriptions are left out; others are cut to two lines.
                if (item.description.isNotBlank()) {
                    Text(item.description, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                }
            }
        }
    }
}
