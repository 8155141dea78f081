/*
 * Shows the profile: a header with the avatar, level progress, streak and drop counts, then the
 * achievements, a cloud-account section and a leaderboard, plus a floating XP toast. Everything is
 * read from the view model's uiState; the account forms keep their typed text in local remembered
 * state and hand it to the view model only when a button is pressed. While a sync runs, the
 * account buttons are disabled and a spinner shows, and the resulting message appears below them.
 */
package com.mitaria.feature.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mitaria.domain.model.BadgeType
import com.mitaria.ui.components.FloatingXpToast

/**
 * Emoji avatars offered as chips; the first one is the default in the registration form.
 */
private val avatarPresets = listOf("👑", "🦊", "🐱", "🚀", "🎧", "🌿")

@Composable
fun ProfileScreen(viewModel: ProfileViewModel) {
    // The State object itself goes to the achievements item; ui is the value for this
    // recomposition.
    val state = viewModel.uiState.collectAsState()
    val ui = state.value
    val settings = ui.appSettings
    // Level data feeds both the header text and the progress bar.
    val level = ui.gamificationState.userLevel

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item {
                ElevatedCard(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    Column(Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // An own image wins over the emoji avatar and is clipped to a 48 dp
                            // circle.
                            if (settings.customAvatarUri != null) {
                                AsyncImage(settings.customAvatarUri, null, Modifier.size(48.dp).clip(CircleShape))
                            } else {
                                Text(settings.syncAvatar, fontSize = 36.sp)
                            }
                            Column(Modifier.padding(start = 12.dp)) {
                                // A blank username shows "Gast".
                                Text(settings.syncUsername.ifBlank { "Gast" }, style = MaterialTheme.typography.titleLarge)
                                Text("Level ${level.levelNumber} · ${level.title}", color = MaterialTheme.colorScheme.primary)
                            }
                        }
                        // Progress is passed as a lambda, read when the bar draws.
                        LinearProgressIndicator(progress = { level.progressFloat }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
                        Text("${level.currentXp} / ${level.xpForNextLevel} XP", style = MaterialTheme.typography.labelMedium)
                        Text("🔥 ${ui.gamificationState.streakDays} Tage Streak · 📦 ${ui.gamificationState.totalDropsCount} Drops")
                    }
                }
            }
            item { ProfileAchievementsItem(state) }
            // The account section gets the current value, not the State.
            item { AccountSection(viewModel, state.value) }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("🏅 LEADERBOARD", Modifier.weight(1f), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    // A small spinner appears next to the title while the leaderboard loads;
                    // refresh stays available.
                    if (ui.isLoadingLeaderboard) CircularProgressIndicator(Modifier.size(20.dp))
                    IconButton(onClick = { viewModel.loadLeaderboard() }) { Icon(Icons.Filled.Refresh, contentDescription = "Aktualisieren") }
                }
            }
            // Ranks are the keys, so each rank may appear only once.
            items(ui.leaderboard, key = { it.rank }) { entry ->
                Text("#${entry.rank} ${entry.avatar} ${entry.username} · Level ${entry.level} · ${entry.xp} XP")
            }
        }
        // Always composed; the XP amount is passed through, and dismissing tells the view model.
        FloatingXpToast(
            xpAmount = ui.recentXpGain,
            onDismiss = { viewModel.dismissXpToast() },
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp)
        )
    }
}

@Composable
internal fun BadgeRowItem(badge: BadgeType, isUnlocked: Boolean) {
    // Locked badges are drawn at 40 % opacity.
    Row(Modifier.fillMaxWidth().alpha(if (isUnlocked) 1f else 0.4f), verticalAlignment = Alignment.CenterVertically) {
        Text(badge.iconEmoji, fontSize = 24.sp)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(badge.title, fontWeight = FontWeight.Bold)
            Text(badge.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The end label shows a tick once the badge is unlocked, and otherwise the XP it would
        // give, e.g. "+50 XP".
        Text(if (isUnlocked) "✓" else "+${badge.xpReward} XP", style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun AccountSection(viewModel: ProfileViewModel, ui: ProfileUiState) {
    val settings = ui.appSettings
    // The form values live only in this composition and reach the view model only when a button
    // sends them.
    val username = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    // Starts on the first preset; customUri stays null until the user picks an image.
    val avatar = remember { mutableStateOf(avatarPresets.first()) }
    val customUri = remember { mutableStateOf<Uri?>(null) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // One button per line: side by side, narrow screens break "Profil bearbeiten" and "Wiederherstellen" mid-word.
        Text("☁️ CLOUD-ACCOUNT", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        // A registered account offers backup and profile editing; otherwise the registration and
        // restore form shows.
        if (settings.isAccountRegistered) {
            Text("Angemeldet als ${settings.syncUsername}")
            // Disabled while a sync runs, so no second request starts in the meantime.
            Button(onClick = { viewModel.uploadBackupToCloud() }, enabled = !ui.isSyncing) { Text("Backup hochladen") }
            // Editing opens a dialog by setting a view-model flag, not local state.
            OutlinedButton(onClick = { viewModel.setEditProfileDialogVisible(true) }) { Text("Profil bearbeiten") }
        } else {
            Field(username, "Nutzername")
            Field(pin, "PIN", secret = true)
            Field(email, "E-Mail")
            Field(phone, "Telefon")
            AvatarPicker(avatar, customUri)
            // Sends all fields; a chosen image goes as its URI string, and no image goes as null.
            Button(
                onClick = { viewModel.registerAccount(username.value, pin.value, avatar.value, email.value, phone.value, customUri.value?.toString()) },
                enabled = !ui.isSyncing
            ) { Text("Registrieren") }
            // Restoring needs only the name and the PIN.
            OutlinedButton(onClick = { viewModel.restoreFromCloud(username.value, pin.value) }, enabled = !ui.isSyncing) { Text("Wiederherstellen") }
            // Opens the reset dialog through the view model's flag.
            TextButton(onClick = { viewModel.setForgotPasswordDialogVisible(true) }) { Text("PIN vergessen?") }
        }
        if (ui.isSyncing) CircularProgressIndicator(Modifier.size(24.dp))
        ui.syncMessage?.let {
            // The message takes the primary colour on success and the error colour otherwise.
            Text(it, color = if (ui.isSyncSuccess) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
        }
    }

    // The remembered fields below exist only while the dialog shows, so each opening starts again
    // from the current settings.
    if (ui.showEditProfileDialog) {
        val newPin = remember { mutableStateOf("") }
        val editEmail = remember { mutableStateOf(settings.syncEmail) }
        val editPhone = remember { mutableStateOf(settings.syncPhone) }
        val editAvatar = remember { mutableStateOf(settings.syncAvatar) }
        // The stored avatar string is parsed back into a Uri, or null when there is none.
        val editUri = remember { mutableStateOf(settings.customAvatarUri?.let { Uri.parse(it) }) }
        AlertDialog(
            onDismissRequest = { viewModel.setEditProfileDialogVisible(false) },
            title = { Text("Profil bearbeiten") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Left empty, the new PIN is sent as an empty string.
                    Field(newPin, "Neue PIN (optional)", secret = true)
                    Field(editEmail, "E-Mail")
                    Field(editPhone, "Telefon")
                    // The picker edits these copies; settings change only through updateProfile on
                    // Speichern.
                    AvatarPicker(editAvatar, editUri)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.updateProfile(newPin.value, editAvatar.value, editEmail.value, editPhone.value, editUri.value?.toString())
                }) { Text("Speichern") }
            },
            dismissButton = { TextButton(onClick = { viewModel.setEditProfileDialogVisible(false) }) { Text("Abbrechen") } }
        )
    }

    // Also shown through a view-model flag; its fields are forgotten when it closes.
    if (ui.showForgotPasswordDialog) {
        // Starts with the name typed in the registration form when the dialog opened.
        val forgotUser = remember { mutableStateOf(username.value) }
        val contact = remember { mutableStateOf("") }
        val newPin = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { viewModel.setForgotPasswordDialogVisible(false) },
            title = { Text("PIN vergessen") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Field(forgotUser, "Nutzername")
                    Field(contact, "E-Mail oder Telefon")
                    Field(newPin, "Neue PIN", secret = true)
                    // Errors of the reset show here, not in the account section behind the dialog.
                    ui.syncMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.resetPassword(forgotUser.value, contact.value, newPin.value) }) { Text("PIN zurücksetzen") }
            },
            dismissButton = { TextButton(onClick = { viewModel.setForgotPasswordDialogVisible(false) }) { Text("Abbrechen") } }
        )
    }
}

@Composable
private fun Field(value: MutableState<String>, label: String, secret: Boolean = false) {
    // Writes each keystroke back into the caller's state holder, so the caller reads the current
    // text from it; secret fields are masked and ask for a numeric password keyboard.
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = if (secret) KeyboardOptions(keyboardType = KeyboardType.NumberPassword) else KeyboardOptions.Default
    )
}

/** Preset avatars, or an own image from the device; choosing a preset drops the own image. */
@Composable
private fun AvatarPicker(avatar: MutableState<String>, customUri: MutableState<Uri?>) {
    // Opens the system content picker; a cancelled pick returns null and keeps the previous
    // choice.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) customUri.value = uri
    }
    // Three per row, so all six presets fit narrow screens and dialogs.
    avatarPresets.chunked(3).forEach { row ->
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // A preset chip is selected only when no own image is set and its emoji matches.
            row.forEach { av ->
                FilterChip(
                    selected = customUri.value == null && avatar.value == av,
                    onClick = { ProfileAvatarReset(av, avatar, customUri) },
                    label = { Text(av) }
                )
            }
        }
    }
    // Asks for any image type; the label confirms once an own image is set.
    TextButton(onClick = { pickImage.launch("image/*") }) {
        Text(if (customUri.value != null) "Eigenes Bild gewählt ✓" else "Eigenes Bild wählen")
    }
}
