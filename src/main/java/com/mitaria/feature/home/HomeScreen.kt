/*
 * Draws the list of catches with a search field, locker filter chips, a switch between grid and
 * list layout, and a button that opens a quick-catch dialog. The view model's uiState is filtered
 * here on every recomposition, so the view model keeps the full list plus only the query, locker
 * filter and layout flag. Opening a card marks it as read and then, by content type, navigates to
 * the recipe or reader route or hands the URL to another app.
 */
package com.mitaria.feature.home

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.mitaria.R
import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.ContentType
import com.mitaria.ui.components.rememberHapticFeedbackHelper

@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNavigateToRecipe: (Long) -> Unit,
    onNavigateToReader: (Long) -> Unit
) {
    // Kept as a State object as well as its value, since the quick-drop dialog content takes the
    // State itself.
    val state = viewModel.uiState.collectAsState()
    val haptics = rememberHapticFeedbackHelper()
    val context = LocalContext.current
    val ui = state.value

    // Locker chip and search text narrow the active catches; a blank query matches every catch.
    val query = ui.searchQuery.trim()
    // Both conditions must hold. The query is trimmed and compared, ignoring case, against the
    // title, the description and each tag; e.g. " pasta " finds a title "Pasta al forno".
    val shown = ui.catches.filter { item ->
        (ui.selectedLockerId == null || item.lockerId == ui.selectedLockerId) &&
            (query.isEmpty() || item.title.contains(query, true) || item.description.contains(query, true) ||
                item.tags.any { it.contains(query, true) })
    }
    // Marks the item as read before leaving the screen, whatever its type.
    val onOpen: (CatchItem) -> Unit = { item ->
        viewModel.markAsRead(item.id)
        when (item.contentType) {
            // Recipes and articles stay in the app by id; every other type opens its URL with
            // ACTION_VIEW, and FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity
            // context.
            ContentType.RECIPE -> onNavigateToRecipe(item.id)
            ContentType.ARTICLE -> onNavigateToReader(item.id)
            else -> context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(item.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    // A Box, so the floating button can sit above the content at the bottom end.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.ic_mitaria_logo), contentDescription = null, modifier = Modifier.size(40.dp))
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                    Text(stringResource(R.string.app_tagline), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The icon shows the layout the tap switches to, not the current one.
                IconButton(onClick = { viewModel.toggleLayoutView() }) {
                    Icon(
                        if (ui.isGridView) Icons.Filled.ViewList else Icons.Filled.GridView,
                        contentDescription = if (ui.isGridView) "Listenansicht" else "Rasteransicht"
                    )
                }
            }
            // The field shows the raw query; only the filter above trims it.
            OutlinedTextField(
                value = ui.searchQuery,
                onValueChange = { viewModel.updateSearchQuery(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Catches durchsuchen") },
                singleLine = true
            )
            LazyRow(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    // The "Alle" chip clears the locker filter and is selected whenever no filter
                    // is set.
                    FilterChip(selected = ui.selectedLockerId == null, onClick = { viewModel.selectLockerFilter(null) }, label = { Text("Alle") })
                }
                // Locker ids serve as keys, so they must be unique.
                items(ui.lockers, key = { it.id }) { locker ->
                    FilterChip(
                        selected = ui.selectedLockerId == locker.id,
                        onClick = { viewModel.selectLockerFilter(locker.id) },
                        label = { Text(locker.name) }
                    )
                }
            }
            // Shown both when there are no catches and when the filters match none.
            if (shown.isEmpty()) {
                Text("Noch keine Catches hier.", Modifier.padding(top = 24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else if (ui.isGridView) {
                // Two fixed columns, whatever the screen width.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keys are catch ids; the content type is null for every item, so all cards
                    // share one type and can reuse each other's layout.
                    items(shown, key = { it.id }, contentType = HomeScreenContentType.INSTANCE) { item ->
                        CatchCard(item, onOpen, onDelete = { viewModel.deleteCatch(item.id) })
                    }
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // List form with the same cards, keys and content type as the grid.
                    items(shown, key = { it.id }, contentType = HomeScreenContentType.INSTANCE) { item ->
                        CatchCard(item, onOpen, onDelete = { viewModel.deleteCatch(item.id) })
                    }
                }
            }
        }
        // Declared after the column, so it is drawn on top of the list.
        ExtendedFloatingActionButton(
            onClick = { viewModel.openQuickDropDialog() },
            icon = { Icon(Icons.Filled.Bolt, contentDescription = null) },
            text = { Text("Quick Catch") },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
        )
    }

    // The dialog exists only while the flag is set; dismissing asks the view model to clear it.
    if (ui.isQuickDropOpen) {
        val content = HomeScreenContent(viewModel, state, haptics)
        Dialog(onDismissRequest = { viewModel.closeQuickDropDialog() }) {
            // The card's column scope is handed to the built dialog content.
            ElevatedCard { content(this) }
        }
    }
}

@Composable
private fun CatchCard(item: CatchItem, onOpen: (CatchItem) -> Unit, onDelete: () -> Unit) {
    // The whole card opens the item; the delete button inside handles its own click.
    ElevatedCard(Modifier.fillMaxWidth().clickable { onOpen(item) }) {
        // The image strip appears only when there is an image URL, cropped to full width and 96 dp
        // height.
        if (item.imageUrl != null) {
            AsyncImage(
                model = item.imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(96.dp)
            )
        }
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${item.sourcePlatform.iconEmoji} ${item.sourcePlatform.displayName}",
                    Modifier.weight(1f),
                    // Mixed with the text colour, so bright platform colours stay readable on light cards too.
                    color = lerp(item.sourcePlatform.getComposeColor(), MaterialTheme.colorScheme.onSurface, 0.6f),
                    style = MaterialTheme.typography.labelMedium
                )
                // Deletion runs right away, with no confirmation on this screen.
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Delete, contentDescription = "Löschen")
                }
            }
            // Titles stop after three lines with an ellipsis.
            Text(item.title, style = MaterialTheme.typography.titleSmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
            if (item.tags.isNotEmpty()) {
                // Tags are joined with single spaces and cut to two lines.
                Text(item.tags.joinToString(" "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, maxLines = 2)
            }
        }
    }
}
