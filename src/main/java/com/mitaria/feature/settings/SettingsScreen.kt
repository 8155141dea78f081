/*
 * Builds the settings list from SettingsViewModel.uiState. It covers theme mode and colour, a
 * section drawn by SettingsItemContent, the sync server URL, and backup export, import and cache
 * clearing. Each control reports straight to the view model. The only local state is the sync URL
 * being typed, which is not saved until its button is pressed. Import reads a user-picked document
 * through the ContentResolver and passes the text to importBackup. Export passes the JSON from
 * exportBackup to a system share chooser. SettingToggleItem is a reusable row of icon, two text
 * lines and a controlled switch.
 */
package com.mitaria.feature.settings

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.mitaria.R
import com.mitaria.ui.components.rememberHapticFeedbackHelper
import com.mitaria.ui.theme.ThemeColorSeed
import com.mitaria.ui.theme.ThemeMode

@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    // Kept as a State object rather than a delegate so the same object can be handed whole to
    // SettingsItemContent.
    val state = viewModel.uiState.collectAsState()
    val settings = state.value.appSettings
    val haptics = rememberHapticFeedbackHelper()
    val context = LocalContext.current
    // Short toast used for the import and cache-clear results.
    val toast = { text: String -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    // Keyed on the stored URL: edits stay local until saved, and the field resets to the stored
    // value whenever that value changes, for example after a save or an import.
    var syncUrl by remember(settings.syncServerUrl) { mutableStateOf(settings.syncServerUrl) }
    // GetContent opens the system picker. The uri is null when the user cancels, and
    // openInputStream can also give null; in either case nothing is imported and no toast appears.
    // The whole file is read into memory and decoded as UTF-8.
    val pickBackup = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val json = uri?.let { context.contentResolver.openInputStream(it)?.use { s -> s.readBytes().decodeToString() } }
        // importBackup reports success through its callback, which selects which toast text to
        // show.
        if (json != null) viewModel.importBackup(json) { ok -> toast(if (ok) "Backup importiert" else "Backup ungültig") }
    }
    // Built on each composition from the helper, the view model and the state, then invoked inside
    // an item below with that item's scope.
    val itemContent = SettingsItemContent(haptics, viewModel, state)

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            Text(stringResource(R.string.settings_title), style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 12.dp))
            Text("${state.value.totalCatchesCount} Catches gespeichert", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        item {
            Text("🎨 DESIGN", color = MaterialTheme.colorScheme.primary)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per ThemeMode entry; the chip whose mode equals the stored themeMode is
                // the selected one.
                ThemeMode.entries.forEach { mode ->
                    FilterChip(selected = settings.themeMode == mode, onClick = { viewModel.setThemeMode(mode) }, label = { Text(mode.displayName) })
                }
            }
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                ThemeColorSeed.entries.forEach { seed ->
                    val selected = settings.themeColorSeed == seed
                    // The selected swatch grows from 30 to 36 dp and gets a 3 dp ring; the others
                    // have a 0 dp border. The Box has no text, so the semantics line gives screen
                    // readers the seed's name.
                    Box(
                        Modifier.size(if (selected) 36.dp else 30.dp)
                            .background(seed.previewColor, CircleShape)
                            .border(if (selected) 3.dp else 0.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                            .clickable { viewModel.setThemeColorSeed(seed) }
                            .semantics { contentDescription = seed.displayName }
                    )
                }
            }
        }
        // Passes this item's LazyItemScope so the invoked content draws inside this list item.
        item { itemContent(this) }
        item {
            Text("☁️ SYNC-SERVER", color = MaterialTheme.colorScheme.primary)
            // Typing changes only the local syncUrl; the stored setting is untouched until the
            // button below is pressed.
            OutlinedTextField(value = syncUrl, onValueChange = { syncUrl = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // Leading and trailing spaces are trimmed before the URL is stored.
            TextButton(onClick = { viewModel.setSyncServerUrl(syncUrl.trim()) }) { Text("Server-URL speichern") }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The JSON arrives through the callback and goes out as the text extra of an
                // ACTION_SEND intent. The chooser lets the user pick the target app.
                OutlinedButton(onClick = {
                    viewModel.exportBackup { json ->
                        val send = Intent(Intent.ACTION_SEND).setType("application/json").putExtra(Intent.EXTRA_TEXT, json)
                        context.startActivity(Intent.createChooser(send, context.getString(R.string.pref_export_backup)))
                    }
                }, Modifier.fillMaxWidth()) { Text(stringResource(R.string.pref_export_backup)) }
                // The MIME filter asks the picker for JSON documents; the result goes to the
                // pickBackup callback above.
                OutlinedButton(onClick = { pickBackup.launch("application/json") }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.pref_import_backup))
                }
                // The toast shows only when clearCache invokes its callback.
                OutlinedButton(onClick = { viewModel.clearCache { toast("Bild-Cache geleert") } }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.pref_clear_cache))
                }
            }
        }
    }
}

@Composable
internal fun SettingToggleItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // weight(1f) on the text column pushes the switch to the right edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // No content description, since the title text beside the icon already names the setting.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The switch is controlled: it shows isChecked and only changes when the caller passes a
        // new value.
        Switch(checked = isChecked, onCheckedChange = onCheckedChange)
    }
}
